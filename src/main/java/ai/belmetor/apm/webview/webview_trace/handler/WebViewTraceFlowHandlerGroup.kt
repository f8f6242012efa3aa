package ai.belmetor.apm.webview.webview_trace.handler

import ai.belmetor.apm.webview.webview_trace.flow.EventFlow
import ai.belmetor.apm.webview.webview_trace.model.event.WebViewEvent

/**
 * The flows of one WebView: [endFlows] decide where a page trace ends, [pageLoadFlow] tells
 * whether the page finished loading.
 */
internal class WebViewTraceFlowHandlerGroup(
    private val endFlows: EventFlow,
    private val pageLoadFlow: EventFlow,
) {
    /** @return the event that ends the current page trace, or null when it goes on */
    fun onEvent(event: WebViewEvent): WebViewEvent? =
        if (endFlows.acceptEvent(event)) null else endFlows.getEvent()

    fun isPageLoaded(): Boolean = pageLoadFlow.isActive()
}
