package app.events2

import java.util.Collections

/**
 * The event rules the pipeline applies: an event is allowed when its feature, if configured, is
 * switched on; cache holds the keys of the events held in the pipeline, so an equal one is
 * suppressed until the first is finished.
 */
object EventFilter {
    @JvmField
    val cache: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /** Equal events, same type and same content, share a key. */
    @JvmStatic
    fun keyOf(event: BaseEvent): String = "${event.eventName}:${event.toJson()}"

    @JvmStatic
    fun isAllowed(event: BaseEvent): Boolean = event.featureConfig.value?.let { CodecUtils.isEnabled(it.value) } ?: true

    /**
     * Records the event as held; false when an equal event was already held.
     */
    @JvmStatic
    fun isPersistable(event: BaseEvent): Boolean = cache.add(keyOf(event))
}

object CacheValidator {
    /** True while an equal event is held in the pipeline. */
    @JvmStatic
    fun isSuppressed(event: BaseEvent): Boolean = cache.contains(EventFilter.keyOf(event))

    private val cache get() = EventFilter.cache
}
