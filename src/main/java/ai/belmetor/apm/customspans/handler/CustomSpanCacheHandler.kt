package ai.belmetor.apm.customspans.handler

import ai.belmetor.apm.customspans.model.CompletedCustomSpan
import ai.belmetor.apm.customspans.model.CustomSpanCacheModel

/**
 * The stored custom spans (table apm_custom_spans). Spans recorded before any session existed wait
 * unattached, under this launch's id.
 */
internal interface CustomSpanCacheHandler {
    /** @return how many of this launch's unattached spans were given to the session */
    fun attachSpansToSession(sessionId: String): Int

    /** @return the row id, or -1 when the span could not be stored */
    fun insertSpan(span: CompletedCustomSpan, sessionId: Long?): Long

    /** Deletes the unattached spans of earlier launches. */
    fun deleteOrphanSpans()

    fun getSpansBySessionId(sessionId: String): List<CustomSpanCacheModel>

    /** @return how many spans were deleted */
    fun trimSpansToSessionLimit(sessionId: Long, limit: Int): Int

    /** @return how many spans were deleted */
    fun trimSpansToStoreLimit(limit: Int): Int

    fun clearAll()
}
