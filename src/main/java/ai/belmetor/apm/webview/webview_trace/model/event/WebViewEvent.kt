package ai.belmetor.apm.webview.webview_trace.model.event

import ai.belmetor.apm.model.EventTimeMetricCapture

/**
 * One WebView callback of a trace. Types: 0 load url, 1 load data, 2 load data with base url,
 * 3 post url, 4 url loading override started, 5 url loading override ended, 6 page started,
 * 7 page finished, 8 error, 9 http error, 10 size. Untimed events take no part in gap checks;
 * an end event closes the trace at its time.
 */
internal open class WebViewEvent(
    val eventType: Int,
    val eventTimeMetricCapture: EventTimeMetricCapture = EventTimeMetricCapture(),
    val isTimed: Boolean = true,
    val isEnd: Boolean = false,
) {
    fun withEndFlag(isEnd: Boolean): WebViewEvent =
        WebViewEvent(eventType, eventTimeMetricCapture, isTimed, isEnd)
}

/** A load that starts a page trace of the UI trace [traceId]. */
internal open class LoadEvent(
    eventType: Int,
    val traceId: Long,
    eventTimeMetricCapture: EventTimeMetricCapture,
) : WebViewEvent(eventType, eventTimeMetricCapture)

internal class LoadUrlEvent(traceId: Long, val url: String?, eventTimeMetricCapture: EventTimeMetricCapture) :
    LoadEvent(0, traceId, eventTimeMetricCapture)

internal class LoadDataEvent(traceId: Long, eventTimeMetricCapture: EventTimeMetricCapture) :
    LoadEvent(1, traceId, eventTimeMetricCapture)

internal class LoadDataWithBaseUrlEvent(traceId: Long, eventTimeMetricCapture: EventTimeMetricCapture) :
    LoadEvent(2, traceId, eventTimeMetricCapture)

internal class PostUrlEvent(traceId: Long, eventTimeMetricCapture: EventTimeMetricCapture) :
    LoadEvent(3, traceId, eventTimeMetricCapture)

internal class UrlLoadingEndedEvent(
    val isFromUserGesture: Boolean,
    val didOverrideUrl: Boolean,
    eventTimeMetricCapture: EventTimeMetricCapture,
) : WebViewEvent(5, eventTimeMetricCapture)

/** Whether the WebView covers the screen, or the configured part of it. */
internal class WebViewSizeEvent(val isLargeWebView: Boolean) : WebViewEvent(10, isTimed = false)
