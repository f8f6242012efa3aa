package session.replay

/**
 * An rrweb event as the recorder stores and uploads it; [delay] carries the event's sequence
 * number, -1 for events that have none.
 */
open class RRWebEvent(
    val type: Int,
    val timestamp: Long,
    val data: Any,
    val delay: Long = -1,
)
