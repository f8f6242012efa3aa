/*
 * Builds the session's UI trace list. toJsonArray maps each trace, in order, through toJson, which
 * writes the trace's own fields and then nests up to three related parts. The screen loading comes
 * from the trace itself and is turned into JSON by UiLoadingMapper. The screen rendering comes
 * from the rendering cache and the web view traces from the web view trace handler, both looked up
 * by trace.id, and each is added only when its lookup returns a value.
 */
package ai.belmetor.apm.networking.mapping.uitrace

import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.networking.mapping.screenrendering.ScreenRenderingMapper
import ai.belmetor.apm.networking.mapping.uiloading.UiLoadingMapper
import ai.belmetor.apm.screenrendering.di.ScreenRenderingServiceLocator
import ai.belmetor.apm.webview.webview_trace.WebViewTraceMapper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each trace with its name ("n"), screen ("s"), start ("st") and duration ("dmus") in
 * microseconds, device state, its screen loading ("sl"), screen rendering ("sr") and web views
 * ("wv").
 */
internal class UiTraceMapperImpl(
    private val uiLoadingMapper: UiLoadingMapper,
    private val screenRenderingMapper: ScreenRenderingMapper,
    private val webViewTraceMapper: WebViewTraceMapper,
) : UiTraceMapper {
    override fun toJsonArray(traces: List<TraceCacheModel>): JSONArray = JSONArray().apply {
        // The array keeps the input order, and an empty list gives an empty array.
        traces.forEach { put(toJson(it)) }
    }

    private fun toJson(trace: TraceCacheModel) = JSONObject().apply {
        put("n", trace.name)
        put("s", trace.screenTitle)
        put("st", trace.timeStampMicros)
        put("dmus", trace.elapsedTimeMicro)
        put("ud", trace.isUserDefined)
        put("bl", trace.batteryLevel)
        // psm is written only when the power save state is known; a null leaves the key out.
        trace.powerSaveModeEnabled?.let { put("psm", it) }
        put("o", trace.screenOrientation)
        put("rr", trace.refreshRate)
        trace.traceEntry?.let { put("sl", uiLoadingMapper.toJson(it)) }
        // If the cache is null, or it holds no rendering for this trace id, "sr" is left out.
        ScreenRenderingServiceLocator.getCache()?.getByTraceId(trace.id)?.let { put("sr", screenRenderingMapper.toJson(it)) }
        // A null handler or an empty list both leave "wv" out, so a "wv" that is present always
        // holds at least one web view trace.
        ServiceLocator.getWebViewTraceHandler()?.getTracesByUiTraceId(trace.id)?.takeIf { it.isNotEmpty() }
            ?.let { put("wv", webViewTraceMapper.map(it)) }
    }
}
