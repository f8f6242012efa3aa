/*
 * Implementers supply the directory; deleteFileDir removes it recursively and does nothing when it
 * is null or missing.
 */
package ai.belmetor.commons.caching

import java.io.File

interface FileCacheDirectory {
    fun getFileDirectory(): File?

    fun deleteFileDir() {
        val fileDir = getFileDirectory() ?: return
        if (!fileDir.exists()) return
        fileDir.deleteRecursively()
    }
}
