/*
 * Error that wraps the failed request and its cause under a fixed message. Equality compares both
 * the request and the cause.
 */
package app.events2

internal data class InternalEventError(
    val request: EventRequest,
    override val cause: Throwable?,
) : Throwable("internal EventApi error")
