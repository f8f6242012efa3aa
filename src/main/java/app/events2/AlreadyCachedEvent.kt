package app.events2

/**
 * Reports that a [BaseEvent] is already cached.
 */
data class AlreadyCachedEvent(val event: BaseEvent) :
    CacheException("event ${event.eventType.label} is already cached")
