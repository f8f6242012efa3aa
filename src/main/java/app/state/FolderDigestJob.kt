/*
 * Computes a SHA-256 digest of one directory. Readable files are hashed byte by byte in
 * FileComparator order, while subdirectories are hashed concurrently through FileDigest.digest.
 * Their digests are then appended after all file bytes, in the same order. The result is null if
 * the directory cannot be listed or anything throws.
 */
package app.state

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class FolderDigestJob(private val directory: File) {

	suspend fun folderDigest(scope: CoroutineScope): ByteArray? {

		try {
			val digest = MessageDigest.getInstance("SHA-256")
			val subFoldersToDigestDeferred = mutableListOf<Deferred<ByteArray?>>()
			// listFiles yields null for a missing or unlistable directory, and the elvis then
			// returns null.
			directory.listFiles()?.sortedWith(FileComparator())?.onEach { file ->
				when {
					file.isDirectory -> subFoldersToDigestDeferred.add(scope.async { FileDigest.digest(file) })
					file.canRead() -> BufferedInputStream(FileInputStream(file), 8192)
						.use {
							var numBytesRead: Int
							val buffer = ByteArray(8192)
							// read returns -1 at end of stream, and only the bytes actually read
							// into the buffer are hashed.
							while (it.read(buffer).also { it2 -> numBytesRead = it2 } != -1) {
								digest.update(buffer, 0, numBytesRead)
							}
						}
				}
			} ?: return null

			subFoldersToDigestDeferred.forEach {
				it.await()?.let { buffer ->
					digest.update(buffer)
				}
			}
			return digest.digest()
		} catch (x: Throwable) {
			return null
		}
	}

}
