/*
 * Recursively deletes a batched span directory if it exists, then resets the optional batcher; a
 * missing directory is only logged, and failures are reported instead of thrown.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.extenstions.deleteRecursivelyDefensive
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeIfExists

internal class DirectoryDeleteOperation(
    private val batcher: LogBatcher?
) : FileOperation<Directory, Unit> {

    override fun invoke(input: Directory) {
        "[File Op] Deleting batched directory in $input".logDWithThreadName()
        runCatching {
            input.takeIfExists()
                ?.run {
                    this.deleteRecursivelyDefensive()
                    // The reset follows the deletion, so the batcher is reset only if the deletion
                    // returned without throwing.
                    batcher?.reset()
                } ?: run { "[File Op] Directory doesn't exists".logVWithThreadName() }
        }.runOrLogAndReport(message = "[File Op] Failed to delete batched directory (Hub Op).")
    }
}
