package app.events2

/**
 * Reports that an event was dropped.
 */
data class EventDropped(
    val event: BaseEvent
) : BaseComponent()
