package app.events2

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class GestureEventsEvent(
    val gestureEvents: List<JSONObject>
) : BaseEvent(EventType.MOTION_GESTURE), Batchable {

    override fun isSendable(): Boolean {
        return EventFilter.isAllowed(this)
    }

    override fun isRequired(): Boolean {
        return CacheValidator.isSuppressed(this)
    }

    override suspend fun addFields(appContext: Context) {
        // Events are copied in list order; an empty list still produces an empty "gestures" array.
        val array = JSONArray()
        gestureEvents.forEach { event ->
            array.put(event)
        }
        properties.put(
            "gestures",
            array
        )
    }

}
