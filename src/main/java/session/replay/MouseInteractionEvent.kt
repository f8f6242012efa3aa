/*
 * Wraps touch data as an rrweb incremental-snapshot event and passes the timestamp and delay
 * unchanged to RRWebEvent.
 */
package session.replay

internal class MouseInteractionEvent(
    mouseInteractionData: TouchEvent,
    timestamp: Long,
    delay: Long,
) : RRWebEvent(
        type = RRWebEventType.IncrementalSnapshot.value,
        timestamp = timestamp,
        data = mouseInteractionData,
        delay = delay,
    )
