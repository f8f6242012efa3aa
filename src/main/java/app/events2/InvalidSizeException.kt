/*
 * Configuration error naming the event type whose size is invalid; toString shows the whole event.
 */
package app.events2

internal data class InvalidSizeException(
    val event: BaseEvent
) : ConfigException("event ${event.eventType.value} has invalid size") {

    override fun toString(): String = "InvalidSize(event=$event)"
}
