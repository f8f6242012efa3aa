/*
 * Wraps an event so it can be finished: finish marks the event cancelled, drops a Batchable
 * event's entry from the EventFilter cache and rethrows a given error as EventRequestCancelled.
 * Two requests are equal when their events are.
 */
package app.events2

class EventRequest(
    val event: BaseEvent
) {
    var completed = false

    fun finish(e: Throwable?) {
        event.cancelled = true
        if (event is Batchable) {
            val key = EventFilter.keyOf(event)
            EventFilter.cache.remove(key)
        }
        if (e != null) {
            throw EventRequestCancelled(this, e)
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventRequest) return false

        if (event != other.event) return false

        return true
    }

    override fun hashCode(): Int {
        return event.hashCode()
    }

    override fun toString(): String = "$event request"
}
