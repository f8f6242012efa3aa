package app.events2

/**
 * An event dispatched on its own or inside a batch. A required event is reported as suppressed
 * rather than buffered; an optional one is dropped from a batch.
 */
interface Dispatchable {
    fun isRequired(): Boolean = false

    fun isOptional(): Boolean = isRequired()

    fun isPersistable(): Boolean = true

    fun filterEvents(): Boolean = EventFilter.isAllowed(this as BaseEvent)
}
