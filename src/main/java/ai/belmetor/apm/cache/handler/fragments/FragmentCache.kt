package ai.belmetor.apm.cache.handler.fragments

import ai.belmetor.apm.model.EventTimeMetricCapture

/** The lifecycle events of the fragments whose span is still open, per fragment. */
interface FragmentCache {
    fun addEvent(fragment: Any, event: String, capture: EventTimeMetricCapture)

    /** Removes and returns the fragment's events in the order they came. */
    fun remove(fragment: Any): List<Pair<String, EventTimeMetricCapture>>?

    fun clear()
}
