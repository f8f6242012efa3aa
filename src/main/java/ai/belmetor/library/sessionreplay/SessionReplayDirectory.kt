/*
 * Resolves the per-session layout under a parent folder: a folder named by the session id holds
 * the logs files, checkpoint files and a screenshots subfolder. Paths are recomputed on each
 * access, and nothing is created here.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.FilesCacheDirectory
import ai.belmetor.library.internal.filestore.Directory
import java.io.File

internal class SessionReplayDirectory(
    val sessionId: String,
    private val parent: File
) : FilesCacheDirectory {

    override fun getFilesDirectory(): File = File(parent, sessionId)

    val logsCheckpointFile: File
        get() = File(getFilesDirectory(), "logs-cp.txt")

    val logsFile: File
        get() = File(getFilesDirectory(), "logs.txt")

    val screenshotsDirectory: Directory
        get() = Directory(getFilesDirectory(), "screenshots")

    val screenshotsCheckpointFile: File
        get() = File(getFilesDirectory(), "screenshots-cp.zip")

    override fun deleteFilesDirectory() {
        super.deleteFilesDirectory()
    }

}
