package app.events2

import android.content.Context

/**
 * An error the SDK reports about itself; it goes unsigned and skips authentication.
 */
open class ErrorEvent(private val error: String?, private val stackTrace: String?) : BaseEvent(EventType.ERROR) {
    override suspend fun addFields(context: Context) {
        properties.put("error", error)
        properties.put("stackTrace", stackTrace)
    }
}

/**
 * An error dispatched at once: without a timeout and without waiting for authentication.
 */
class ImmediateEvent(error: String?, stackTrace: String?) : ErrorEvent(error, stackTrace)
