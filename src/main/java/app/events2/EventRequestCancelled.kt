package app.events2

/**
 * Thrown when a dispatched [EventRequest] is cancelled.
 */
data class EventRequestCancelled(
    val request: EventRequest,
    override val cause: Throwable?
) : Throwable("event request is cancelled", cause)
