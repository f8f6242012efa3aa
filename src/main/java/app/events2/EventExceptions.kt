package app.events2

/** A problem with the event cache. */
open class CacheException(override val message: String) : Throwable(message)

/** Collecting an event's fields failed. */
class DataCollectionFailure(val event: BaseEvent, message: String, cause: Throwable?) : Throwable(message, cause)

/** The event outlived its time to live. */
internal data class EventExpiredException(val event: BaseEvent) : ConfigException("event ${event.eventType.value} has expired")

/** The event did not pass its filter. */
internal data class EventNotReadyException(val event: BaseEvent) : ConfigException("event ${event.eventType.value} is not ready")

/** No event of the batch could be sent. */
internal data class EmptyBatchEvent(val batch: BaseEvent) : CacheException("batch has no event to send")
