/*
 * Builds the sampling opt-out message with the session's customSessionId, read only when the
 * message is invoked.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class SampleOptOutMessage(
    private val session: SessionReplayInternal,
) : () -> String {
    override fun invoke(): String {
        return "Opting session " + session.customSessionId + " out of recording due to sample rate."
    }
}
