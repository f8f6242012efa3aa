/*
 * One cached WebView trace: URL, start time and duration in microseconds, full-screen flag and
 * optional vitals JSON.
 */
package ai.belmetor.apm.webview.webview_trace.model

data class WebViewCacheModel(
    val url: String,
    val startTimeStampMicro: Long,
    val durationMicro: Long,
    val isFulScreen: Boolean,
    val vitalsJsonObject: String?,
)
