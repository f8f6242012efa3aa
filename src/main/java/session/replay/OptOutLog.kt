/*
 * Builds a message naming the custom session ID being opted out; the ID is read when the message
 * is invoked, not when it is constructed.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class OptOutLog(
    private val sessionReplay: SessionReplayInternal,
) : () -> String {
    override fun invoke(): String {
        return "Opting session(${sessionReplay.customSessionId}) out of recording due to recording being stopped"
    }
}
