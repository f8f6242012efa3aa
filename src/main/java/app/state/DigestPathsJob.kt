/*
 * Feeds the shared digest with the FileDigest.digest result of each existing directory among the
 * paths, sorted first so input order does not change the hash; other paths are skipped.
 */
package app.state

import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class DigestPathsJob(private val paths: Array<String>, private val digest: MessageDigest) {

	suspend fun digestPaths(scope: CoroutineScope) {
		val digestDocsDeferred = paths.sorted().mapNotNull {
			val pathFile = File(it)
			if (pathFile.exists() && pathFile.isDirectory) scope.async { FileDigest.digest(pathFile) } else null
		}

		// The directories hash concurrently, but awaiting in list order keeps the digest updates
		// in sorted order.
		digestDocsDeferred.forEach {
			it.await()?.let { buffer -> digest.update(buffer) }
		}
	}
}
