/*
 * Pairs an SDK event type with optional replay event data.
 */
package session.replay

internal data class WriteQueueMessage(
    val type: SdkEvent,
    val data: RRWebEvent?
)
