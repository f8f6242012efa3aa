package ai.belmetor.apm.cache.handler.fragments

import ai.belmetor.apm.model.EventTimeMetricCapture
import java.util.WeakHashMap

/** Held weakly per fragment, so a fragment dropped before its resume leaves nothing behind. */
class FragmentCacheImpl : FragmentCache {
    private val events = WeakHashMap<Any, MutableList<Pair<String, EventTimeMetricCapture>>>()

    @Synchronized
    override fun addEvent(fragment: Any, event: String, capture: EventTimeMetricCapture) {
        events.getOrPut(fragment) { mutableListOf() }.add(event to capture)
    }

    @Synchronized
    override fun remove(fragment: Any): List<Pair<String, EventTimeMetricCapture>>? = events.remove(fragment)

    @Synchronized
    override fun clear() = events.clear()
}
