/*
 * Mutable record of one WebView trace linked to a UI trace id; every field except the first
 * capture can be set after creation.
 */
package ai.belmetor.apm.webview.webview_trace.model

import ai.belmetor.apm.model.EventTimeMetricCapture

internal data class WebViewTraceModel(
    val uiTraceId: Long,
    var url: String? = null,
    val firstEventTimeCapture: EventTimeMetricCapture? = null,
    var lastEventTimeCapture: EventTimeMetricCapture? = null,
    var isFullScreen: Boolean? = null,
    var vitals: Map<String, Any?>? = null,
) {
    /**
     * True once the flag is set, even when it is set to false.
     */
    fun hasFullScreen(): Boolean = isFullScreen != null

    /**
     * Checks the same fields that WebViewTraceCacheMapper requires, and vitals are not needed.
     */
    fun isComplete(): Boolean = url != null && firstEventTimeCapture != null && lastEventTimeCapture != null && isFullScreen != null
}
