/*
 * Adds a custom-spans section to a session's outgoing JSON, acting as one SessionJsonMapper in the
 * session mapping step. mapSession reads limits and drop counts from the cached session's metrics.
 * It asks the injected CustomSpansMapper to turn the cached spans into a JSON array. Everything is
 * then nested under a single key of the session object.
 */
package ai.belmetor.apm.customspans.session

import ai.belmetor.apm.cache.model.CachedSession
import ai.belmetor.apm.customspans.mapper.CustomSpansMapper
import ai.belmetor.apm.logger.APMLogger
import ai.belmetor.apm.networking.mapping.sessions.SessionJsonMapper
import org.json.JSONException
import org.json.JSONObject

internal class CustomSpansSessionJsonFiller(
    private val mapper: CustomSpansMapper,
) : SessionJsonMapper {
    override fun mapSession(
        model: CachedSession,
        sessionJsonObject: JSONObject,
    ) {
        try {
            model.sessionMetrics?.apply {
                val frameMetricsJson = JSONObject()
                val customSpans = model.customSpans

                // Nothing is written unless the session has metrics and a positive span limit. A
                // null customSpans list counts as zero spans when the dropped-spans limit is
                // computed.
                customSpansLimit.takeIf { it > 0 }?.let {
                    getDroppedSpansLimit(customSpans?.size ?: 0).takeIf { limit -> limit > 0 }
                        ?.let { dcsl ->
                            frameMetricsJson.put(DROPPED_CUSTOM_SPANS_LIMIT, dcsl)
                        }

                    droppedCustomSpansCount.takeIf { count -> count > 0 }?.let { dcrl ->
                        frameMetricsJson.put(DROPPED_RUNTIME_SPANS_LIMIT, dcrl)
                    }

                    // fill spans
                    val spans = mapper.toJsonArray(customSpans)
                    spans?.let {
                        frameMetricsJson.put(CUSTOM_SPANS_LIST, it)
                    }

                    // Add custom spans to session only if there is something to report
                    if (frameMetricsJson.length() > 0) {
                        // The section is attached as the last step and only when it is non-empty.
                        // A JSONException thrown while filling it therefore leaves the session
                        // object without the section.
                        sessionJsonObject.put(CUSTOM_SPANS_KEY, frameMetricsJson)
                    }
                }
            }
        } catch (e: JSONException) {
            APMLogger.e(ERROR_MAPPING_CUSTOM_SPANS)
        }
    }

    companion object {
        private const val CUSTOM_SPANS_KEY = "css"
        private const val CUSTOM_SPANS_LIST = "csl"
        private const val DROPPED_CUSTOM_SPANS_LIMIT = "dcsl"
        private const val DROPPED_RUNTIME_SPANS_LIMIT = "dcrl"

        private const val ERROR_MAPPING_CUSTOM_SPANS = "Error mapping custom spans"
    }
}
