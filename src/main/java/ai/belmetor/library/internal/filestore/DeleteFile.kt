/*
 * Deletes the one file a FileSelector picks inside a parent directory; any exception is caught by
 * runCatching and handed to runOrLogAndReport rather than thrown to the caller.
 */
package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.deleteDefensive
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeIfExists

/**
 * A File operation that deletes a file.
 *
 * @param fileSelector A [FileSelector]
 */
internal class DeleteFile<C : Directory>(
    private val fileSelector: FileSelector<C>,
) : FileOperation<C, Unit> {

    override operator fun invoke(input: C) {
        runCatching {
            "[File Op] Deleting file in parent directory $input".logDWithThreadName()
            val file = fileSelector.invoke(input)
            // A null selection or a file missing on disk ends the block early, so nothing is
            // deleted and nothing is reported.
            val existingFile = file?.takeIfExists() ?: return@runCatching
            existingFile.deleteDefensive()
        }.runOrLogAndReport("[File Op] Error while deleting file.".prefixedWithT())
    }
}
