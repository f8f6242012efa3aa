package app.events2

/**
 * The event pipeline the SDK client queues its events on.
 */
interface EventService
