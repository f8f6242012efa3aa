package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

/**
 * Lazily builds a log message with the meta event as JSON, so serialization runs only when the
 * message is requested.
 */
internal class MetaEventLog(
    private val replay: SessionReplayInternal,
    private val metaEvent: MetaEvent,
) : Function0<String> {
    override fun invoke(): String = "Created meta event ${replay.gson.toJson(metaEvent)}"
}
