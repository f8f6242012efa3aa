/*
 * Deletes each file listed directly in a batch directory and then resets the given batcher,
 * logging a message instead when the directory is missing.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.extenstions.deleteDefensive
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeIfExists

internal class ClearBatchDirectoryOperation(
    private val batchCleaner: LogBatcher?,
) : FileOperation<Directory, Unit> {

    override fun invoke(input: Directory) {
        // Any exception is caught and handed to runOrLogAndReport rather than thrown to the
        // caller.
        runCatching {
            "[File Op] Clearing batched directory $input".logDWithThreadName()
            input.takeIfExists()?.listFiles()?.run {
                forEach { it.deleteDefensive() }
                // Reset runs only after the deletions, and an empty directory still triggers it.
                batchCleaner?.reset()
            } ?: run {
                "[File Op] Input directory does not exist".logDWithThreadName()
            }
        }.runOrLogAndReport("[File Op] Failed to clear batched directory (Hub Op).")
    }
}
