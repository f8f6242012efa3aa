/*
 * Turns stored page traces into the JSON array that a UI trace carries, one object per trace, in
 * list order.
 */
package ai.belmetor.apm.webview.webview_trace

import ai.belmetor.apm.webview.webview_trace.model.WebViewCacheModel
import ai.belmetor.library.map.Mapper
import org.json.JSONArray
import org.json.JSONObject

/**
 * The page traces of a UI trace as sent in its JSON.
 */
class WebViewTraceMapper : Mapper<List<WebViewCacheModel>, JSONArray> {
    override fun map(from: List<WebViewCacheModel>): JSONArray = JSONArray().apply {
        // Short keys: u is the URL, st the start and dmus the duration (both in microseconds), fs
        // full screen. The key v is added only when the trace has vitals.
        from.forEach { trace ->
            put(
                JSONObject()
                    .put("u", trace.url)
                    .put("st", trace.startTimeStampMicro)
                    .put("dmus", trace.durationMicro)
                    .put("fs", trace.isFulScreen)
                    .apply { trace.vitalsJsonObject?.let { put("v", JSONObject(it)) } },
            )
        }
    }
}
