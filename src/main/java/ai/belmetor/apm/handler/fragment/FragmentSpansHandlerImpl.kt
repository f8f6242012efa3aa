/*
 * Collects each fragment's lifecycle events in the fragment cache until its resume, then turns
 * them into one stored span and forgets them. A new session claims the stored spans and trims them
 * to the session limit.
 */
package ai.belmetor.apm.handler.fragment

import ai.belmetor.apm.cache.handler.fragments.FragmentCache
import ai.belmetor.apm.cache.handler.fragments.FragmentCacheHandler
import ai.belmetor.apm.cache.handler.fragments.FragmentSpanCacheModel
import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandler
import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.logger.internal.InternalLogger

/**
 * A span runs from the fragment's first recorded event to its resume. Spans are stored only while
 * fragment spans are enabled; a session keeps at most [SESSION_LIMIT] of them.
 */
class FragmentSpansHandlerImpl(
    private val cacheHandler: FragmentCacheHandler,
    private val fragmentCache: FragmentCache,
    @Suppress("UNUSED_PARAMETER") sessionMetaDataCacheHandler: SessionMetaDataCacheHandler,
    private val configurationProvider: ApmConfigurationProvider,
    private val logger: InternalLogger,
) : FragmentSpansHandler {

    override fun onFragmentEvent(fragment: Any, fragmentName: String, event: String, capture: EventTimeMetricCapture) {
        // Checked before caching, so events from a time when the feature is off never reach a
        // later span.
        if (!configurationProvider.isFragmentsEnabled()) return
        fragmentCache.addEvent(fragment, event, capture)
        if (event != RESUMED_EVENT) return
        // Removing the events means a second resume of the same fragment starts a new span; with
        // no cached events nothing is stored.
        val events = fragmentCache.remove(fragment)?.takeIf { it.isNotEmpty() } ?: return
        // Example: attached at 1000 µs, created at 1500 µs, then resumed: the span starts at 1000
        // and its duration runs from that start to the resume capture; an event name seen twice
        // keeps its last recorded time in the map.
        val start = events.first().second
        cacheHandler.insert(
            FragmentSpanCacheModel(
                fragmentName,
                start.timeStampMicro,
                capture.getDurationMicroStartingFrom(start),
                events.associate { (name, time) -> name to time.timeStampMicro },
            ),
        )
        logger.logDebug("Fragment span \"$fragmentName\" recorded")
    }

    override fun stop() = fragmentCache.clear()

    override fun clear() {
        fragmentCache.clear()
        cacheHandler.clear()
    }

    /**
     * Attaching comes first so the trim counts the newly joined spans against the limit of 100.
     */
    override fun onNewSession(sessionId: String) {
        cacheHandler.attachToSession(sessionId)
        cacheHandler.trimSession(sessionId, SESSION_LIMIT)
    }

    private companion object {
        const val RESUMED_EVENT = "onFragmentResumed"
        const val SESSION_LIMIT = 100
    }
}
