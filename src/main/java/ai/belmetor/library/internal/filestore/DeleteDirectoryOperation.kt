package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.deleteRecursivelyDefensive
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.extenstions.takeIfExists

/**
 * A [FileOperation] that recursively deletes the input directory if it exists.
 */
internal class DeleteDirectoryOperation : FileOperation<Directory, Unit> {
    override fun invoke(input: Directory) {
        // Contents are deleted along with the directory. A directory that is already gone is only
        // logged, and failures go to runOrLogAndReport instead of propagating.
        runCatching {
            "[File Op] Deleting directory $input".logDWithThreadName()
            // only recursively delete if exists in disk
            input.takeIfExists()?.deleteRecursivelyDefensive()
                ?: "[File Op] Directory doesn't exist (already deleted)".logDWithThreadName()
        }.runOrLogAndReport("[File Op] Error while deleting directory.".prefixedWithT())
    }
}
