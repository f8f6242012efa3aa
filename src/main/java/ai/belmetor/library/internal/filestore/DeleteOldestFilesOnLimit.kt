package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.deleteDefensive
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.runOrLogAndReport

/**
 * A File operation that deletes the oldest file of a given parent directory if the children count
 * exceeds the given `limit`.
 *
 * @param limit An Int that is the max limit of files to keep
 */
internal class DeleteOldestFilesOnLimit<C : Directory>(
    private val limit: Int,
) : FileOperation<C, Unit> {

    override operator fun invoke(input: C) {
        runCatching {
            "[File Op] Deleting oldest files on limit $limit in parent directory $input".logDWithThreadName()
            // A null listing counts as no files.
            val files = input.listFiles()
                ?.sortedWith(LastModifiedComparator())
                ?: emptyList()
            // Files are sorted oldest first, so the first files.size - limit entries are the
            // excess. With 7 files and a limit of 5, the two oldest are deleted.
            val range = files.size - limit
            // This returns from invoke itself because runCatching is inline. Under the limit
            // nothing is deleted.
            if (range < 0) return
            for (i in 0 until range) {
                val file = files[i]
                file.deleteDefensive()
            }
        }.runOrLogAndReport("[File Op] Error while deleting oldest files on limit.".prefixedWithT())
    }
}
