/*
 * Cache with a files directory; deleting removes it recursively and does nothing when no directory
 * is returned or it does not exist. The helper only forwards.
 */
package ai.belmetor.library

import java.io.File

internal interface FilesCacheDirectory {
    fun getFilesDirectory(): File?

    fun deleteFilesDirectory() {
        getFilesDirectory()?.takeIf {
            it.exists()
        }?.let {
            it.deleteRecursively()
        }
    }

    object FilesCacheHelper {
        /**
         * Empties the cache's files directory.
         */
        @JvmStatic
        fun cleanFilesDirectory(directory: FilesCacheDirectory) = directory.deleteFilesDirectory()
    }
}
