/*
 * Looks up one session's replay directory under a base directory. It returns the directory only if
 * its files directory already exists on disk, and null otherwise.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.internal.filestore.FileOperation
import java.io.File

internal class SessionDirectoryResolver(
    private val sessionId: String,
) : FileOperation<File, SessionReplayDirectory?> {
    override fun invoke(input: File): SessionReplayDirectory? {
        val sessionDirectory = SessionReplayDirectory(sessionId, input)
        if (sessionDirectory.getFilesDirectory().exists()) {
            return sessionDirectory
        }
        return null
    }
}
