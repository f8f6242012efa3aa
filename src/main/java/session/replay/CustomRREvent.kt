/*
 * Wraps CustomData in an RRWebEvent whose type is always Custom.
 */
package session.replay

internal class CustomRREvent(
    timestamp: Long,
    delay: Long,
    data: CustomData
) : RRWebEvent(
    type = RRWebEventType.Custom.value,
    timestamp = timestamp,
    data = data,
    delay = delay
)
