/*
 * Turns an in-memory WebViewTraceModel into a WebViewCacheModel. It returns null when the URL,
 * either event capture or the full-screen flag is still unset.
 */
package ai.belmetor.apm.webview.webview_trace.model

import ai.belmetor.library.map.Mapper

internal class WebViewTraceCacheMapper(private val vitalsJsonMapper: Mapper<Map<String, Any?>?, String?>) : Mapper<WebViewTraceModel, WebViewCacheModel?> {
    override fun map(from: WebViewTraceModel): WebViewCacheModel? {
        val url = from.url ?: return null
        val firstEventTimeCapture = from.firstEventTimeCapture ?: return null
        val lastEventTimeCapture = from.lastEventTimeCapture ?: return null
        val isFullScreen = from.isFullScreen ?: return null
        // Duration is the span from the first capture to the last. Vitals become null when none
        // are supported, which the cache model allows.
        return WebViewCacheModel(
            url = url,
            startTimeStampMicro = firstEventTimeCapture.timeStampMicro,
            durationMicro = lastEventTimeCapture.getDurationMicroStartingFrom(firstEventTimeCapture),
            isFulScreen = isFullScreen,
            vitalsJsonObject = vitalsJsonMapper.map(from.vitals),
        )
    }
}
