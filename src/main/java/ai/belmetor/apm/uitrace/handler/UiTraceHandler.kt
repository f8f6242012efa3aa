package ai.belmetor.apm.uitrace.handler

import ai.belmetor.apm.cache.model.TraceCacheModel

/**
 * Stores UI traces as they start and end, and keeps each session's traces within the limits.
 */
internal interface UiTraceHandler {
    /** Stores a trace that just started. */
    fun cacheTrace(uiTraceCacheModel: TraceCacheModel)

    /**
     * Stores an ended trace and counts it for its session.
     *
     * @return false when the trace could not be stored
     */
    fun handleCacheModel(cacheModel: TraceCacheModel): Boolean

    /** Counts the session's traces and trims them to the limits, when the session ends. */
    fun trimSessionCache(sessionId: String)

    fun clear()
}
