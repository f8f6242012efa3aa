/*
 * Runs two passes over the session directories, compressing each one's logs first and then zipping
 * each one's screenshots, and returns the session ids in the input order.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.internal.filestore.FileOperation

internal class SessionFileProcessor(
    private val compressor: FileOperation<SessionReplayDirectory, Unit> = logsCompressor,
    private val screenshotZipper: FileOperation<SessionReplayDirectory, Unit> = SessionFileZipper()
) : FileOperation<List<SessionReplayDirectory>, List<SessionId>> {
    override fun invoke(input: List<SessionReplayDirectory>): List<SessionId> {
        input.forEach { sessionData ->
            compressor.invoke(sessionData)
        }

        // Starts only after every compression has returned; an exception from either operation
        // propagates and stops all remaining work.
        input.forEach { sessionData ->
            screenshotZipper.invoke(sessionData)
        }

        return input.map { it.sessionId }
    }
}
