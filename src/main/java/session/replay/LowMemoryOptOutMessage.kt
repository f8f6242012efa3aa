/*
 * Lazily builds the low-memory opt-out log message, naming the session's custom session ID.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

private class LowMemoryOptOutMessage(
    private val sessionReplay: SessionReplayInternal
) : () -> String {
    override operator fun invoke() =
        "Opting session(${sessionReplay.customSessionId}) out of recording due to low memory"
}
