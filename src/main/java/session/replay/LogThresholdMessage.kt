/*
 * Builds the skip message, reading the session's log count threshold when invoked rather than when
 * constructed.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

class LogThresholdMessage(
    private val session: SessionReplayInternal,
): () -> String {
    override fun invoke(): String = "Log count threshold (${session.recordLogOptions.logCountThreshold}) reached, skipping log"
}
