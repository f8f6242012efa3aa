package app.events2

import android.content.Context

/**
 * An SDK error, sent at once rather than buffered.
 */
class ImmediateEvent(private val error: String?, private val stackTrace: String?) : BaseEvent(EventType.ERROR) {
    override suspend fun addFields(context: Context) {
        properties.put("message", error)
        properties.put("stackTrace", stackTrace)
    }
}
