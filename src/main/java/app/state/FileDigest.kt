package app.state

import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.coroutineScope

object FileDigest {
  /**
   * SHA-256 over a folder's files and, after them, its subfolders' digests; null on failure.
   */
  suspend fun digest(directory: File): ByteArray? = coroutineScope {
    FolderDigestJob(directory).folderDigest(this)
  }

  /**
   * Lowercase hex SHA-256 over the digests of the existing folders among [dirs].
   */
  suspend fun computeHash(dirs: Array<String>): String = coroutineScope {
    val digest = MessageDigest.getInstance("SHA-256")
    DigestPathsJob(dirs, digest).digestPaths(this)
    digest.digest().joinToString("", transform = HexByteFormatter)
  }
}
