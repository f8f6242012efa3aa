package ai.belmetor.apm.compose.compose_spans.handler

import ai.belmetor.apm.compose.compose_spans.model.ComposeSpansCacheModel

/**
 * The stored compose spans (table apm_compose_spans), per session.
 */
internal interface ComposeSpansCacheHandler {
    /** @return the row id, or -1 on failure */
    fun insertSpan(model: ComposeSpansCacheModel, sessionId: String): Long

    fun getSpans(sessionId: String): List<ComposeSpansCacheModel>?

    /** Keeps the session's newest [limit] spans; @return how many were deleted */
    fun deleteOldSpans(sessionId: String, limit: Int): Int

    /** Keeps the newest [limit] spans of all sessions. */
    fun trimSpans(limit: Int)

    fun deleteAllSpans()

    fun resetSpanTimings()
}

/**
 * Stores compose spans within the limits and counts them in the session's meta data.
 */
internal interface ComposeSpansHandler {
    fun saveSpans(model: ComposeSpansCacheModel, sessionId: String?)

    fun getSpans(sessionId: String): List<ComposeSpansCacheModel>

    fun clearSpans()

    fun resetSpanTimings()
}
