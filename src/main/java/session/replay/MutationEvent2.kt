/*
 * Wraps mutation data as an rrweb incremental-snapshot event with the given timestamp and delay.
 */
package session.replay

internal class MutationEvent2(
    mutationData: MutationEvent,
    timestamp: Long,
    delay: Long,
) : RRWebEvent(
        type = RRWebEventType.IncrementalSnapshot.value,
        timestamp = timestamp,
        data = mutationData,
        delay = delay,
    )
