/*
 * Builds the opt-out log message, reading the session's custom session id at invoke time.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

internal class OptOutLogMessage(
    private val session: SessionReplayInternal,
) : () -> String {
    override fun invoke(): String =
        "Opting session(${session.customSessionId}) out of recording due to optOut config."
}
