/*
 * Writes the UI trace section of a cached session into the session's JSON. mapSession decides
 * whether the section exists at all, then the private helpers each add the counts for one category
 * of traces or frames from the session metrics. Each category gives a pair: a count read straight
 * from the metrics, and a value the metrics compute from a total taken from the session. A value
 * of zero is left out, and without session metrics no counts are written.
 */
package ai.belmetor.apm.uitrace

import ai.belmetor.apm.cache.model.CachedSession
import ai.belmetor.apm.networking.mapping.sessions.SessionJsonMapper
import ai.belmetor.apm.networking.mapping.uitrace.UiTraceMapper

import org.json.JSONObject

class UiTraceSessionMapper(private val mapper: UiTraceMapper) : SessionJsonMapper {
    override fun mapSession(model: CachedSession, sessionJsonObject: JSONObject) {
        // Only a non-empty trace list is serialized; a null or empty list leaves this null.
        val uiTraceJsonObject = model.getUiTraces()?.takeIf { it.isNotEmpty() }?.let { mapper.toJsonArray(it) }
        // The section is added when the metrics report more than zero UI traces or a trace list
        // exists; e.g. a count of 3 with an empty list still yields a section with counts but no
        // trace list.
        if (model.getSessionMetrics()?.getUiTracesCount()?.takeIf { it > 0 } != null || uiTraceJsonObject != null) {
            JSONObject().apply {
                addUiTraceSection(this, model)
                uiTraceJsonObject?.let {
                    put("uil", it)
                }
            }.let { sessionJsonObject.put("uis", it) }
        }
    }

    private fun addUiTraceSection(uiTraceSectionJsonObject: JSONObject, cachedSession: CachedSession) {
        putDroppedFrameCounts(uiTraceSectionJsonObject, cachedSession)
        putSlowFrameCounts(uiTraceSectionJsonObject, cachedSession)
        putFrozenFrameCounts(uiTraceSectionJsonObject, cachedSession)
        putWebViewFrameCounts(uiTraceSectionJsonObject, cachedSession)
    }

    /**
     * Frozen frames of all traces are summed, e.g. 2 + 5 = 7, and passed to the metrics to derive
     * the computed value.
     */
    private fun putFrozenFrameCounts(jsonObject: JSONObject, cachedSession: CachedSession) {
        cachedSession.getSessionMetrics()?.let { sessionMetrices ->
            sessionMetrices.getDroppedFrozenFramesCount().takeIf { it != 0 }?.let {
                jsonObject.put("sr_f_dcrl", it)
            }

            // A null trace list skips only the computed value; the direct count is still written.
            cachedSession.getUiTraces()?.let { uiTraces ->
                val frozenFramesSessionTotal = uiTraces.sumOf { it.getFrozenFramesCount() }
                sessionMetrices.calculateDroppedFrozenFramesSessionLevel(frozenFramesSessionTotal).takeIf { it != 0 }?.let {
                    jsonObject.put("sr_f_dcsl", it)
                }
            }
        }
    }

    /**
     * Same pattern as the frozen-frame helper, summing slow frames across traces instead.
     */
    private fun putSlowFrameCounts(jsonObject: JSONObject, cachedSession: CachedSession) {
        cachedSession.getSessionMetrics()?.let {
            it.getDroppedSlowFramesCount().takeIf { it != 0 }?.let {
                jsonObject.put("sr_s_dcrl", it)
            }

            cachedSession.getUiTraces()?.let { uiTraces ->
                val slowFramesSessionTotal = uiTraces.sumOf { it.getSlowFramesCount() }
                it.calculateDroppedSlowFramesSessionLevel(slowFramesSessionTotal).takeIf { it != 0 }?.let {
                    jsonObject.put("sr_s_dcsl", it)
                }
            }
        }
    }

    private fun putDroppedFrameCounts(jsonObject: JSONObject, cachedSession: CachedSession) {
        cachedSession.getSessionMetrics()?.let { sessionMetrices ->
            sessionMetrices.getDroppedUiTracesCount().takeIf { it != 0 }?.let {
                jsonObject.put("dcrl", it)
            }

            // Here a null trace list counts as zero traces and the computed value is still
            // derived, unlike the frame helpers, which skip it.
            val totalTraces: Int = cachedSession.getUiTraces()?.size ?: 0
            sessionMetrices.calculateDroppedUiTracesSessionLevel(totalTraces).takeIf { it != 0 }?.let {
                jsonObject.put("dcsl", it)
            }
        }
    }

    private fun putWebViewFrameCounts(jsonObject: JSONObject, cachedSession: CachedSession) {
        cachedSession.getSessionMetrics()?.let { sessionMetrices ->
            sessionMetrices.getDroppedWebViewTracesCount().takeIf { it != 0 }?.let {
                jsonObject.put("wv_dcrl", it)
            }
            // The WebView total comes from the session itself rather than from the trace list.
            val webViewFramesSessionTotal = cachedSession.getWebViewTracesCount()
            sessionMetrices.calculateDroppedWebViewTracesSessionLevel(webViewFramesSessionTotal).takeIf { it != 0 }?.let {
                jsonObject.put("wv_dcsl", it)
            }
        }
    }
}
