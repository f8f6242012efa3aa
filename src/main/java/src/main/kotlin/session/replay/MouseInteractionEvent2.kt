/*
 * Wraps touch-move data as an incremental-snapshot rrweb event with the given timestamp and delay.
 */
package session.replay

internal class MouseInteractionEvent2(mouseInteractionData: TouchMoveData, timestamp: Long, delay: Long)
    : RRWebEvent(
    type = RRWebEventType.IncrementalSnapshot.value,
    timestamp = timestamp,
    data = mouseInteractionData,
    delay = delay
)
