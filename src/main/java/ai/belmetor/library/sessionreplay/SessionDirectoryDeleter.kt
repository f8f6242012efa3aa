/*
 * Deletes one session's replay files directory under a given root directory, as a file-store
 * operation with no result.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.internal.filestore.FileOperation
import java.io.File

internal class SessionDirectoryDeleter(
    private val sessionId: String,
) : FileOperation<File, Unit> {
    override fun invoke(input: File) {
        SessionReplayDirectory(sessionId, input).deleteFilesDirectory()
    }
}
