/*
 * Exposes the conversion as a (RRWebEvent) -> String function value, so it can be passed wherever
 * such a converter is expected.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Converts events to JSON with [SessionReplayInternal.eventToJson]
 */
internal class EventToJsonFunction(private val sessionReplay: SessionReplayInternal) : (RRWebEvent) -> String {
    override fun invoke(event: RRWebEvent): String = sessionReplay.eventToJson(event)
}
