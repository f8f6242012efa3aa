/*
 * Wraps a list of events into one non-optional batch that is collected, filtered, validated and
 * serialized as a whole. Each step works member by member and replaces the events field with the
 * members that pass. Later steps and toJson therefore see only what earlier steps kept, and a
 * member that EventFilter rejects is removed as well.
 */
package app.events2

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class EventBatch(
    events: List<BaseEvent>
) : BaseEvent(EventType.BATCH), Dispatchable {
    var events: List<BaseEvent> = events

    override fun isOptional() = false

    /**
     * Collecting the batch means waiting for each member's own collection through ensureCollected,
     * in list order.
     */
    override suspend fun addFields(context: Context) {
        for (event in events) {
            event.ensureCollected()
        }
    }

    override fun filterEvents(): Boolean {
        val allowed = ArrayList<BaseEvent>()
        for (event in events) {
            // Members that are not Dispatchable skip both checks and are always kept.
            if (event is Dispatchable) {
                if (event.isOptional()) {
                    // Optional events are reported as dropped instead of being batched
                    EventChannel.getInstance().eventListenable.enqueue(
                        EventDropped(event)
                    )
                    continue
                } else if (!EventFilter.isAllowed(event)) {
                    continue
                }
            }
            allowed.add(event)
        }
        events = allowed
        // When nothing is left, the batch throws EmptyBatchEvent instead of returning false.
        if (allowed.isEmpty()) throw EmptyBatchEvent(this)
        return true
    }

    override fun toJson(): JSONObject {
        val arr = JSONArray()
        for (event in events) {
            arr.put(event.toEnvelope())
        }
        // The array is stored in the batch's own properties object, and that same object is
        // returned.
        properties.put("events", arr)
        return properties
    }

    // Events whose validation throws are removed from the batch
    override suspend fun validate() {
        val remaining = ArrayList<BaseEvent>()
        for (event in events) {
            try {
                event.validate()
                remaining.add(event)
            } catch (_: Throwable) {
            }
        }
        events = remaining
    }

    override val isVersionSupported = true

    override fun toString(): String {
        return events.joinToString(",", transform = EventLabelFormatter)
    }
}
