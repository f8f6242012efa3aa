package ai.belmetor.apm.webview.webview_trace.flow

import ai.belmetor.apm.webview.webview_trace.model.event.WebViewEvent

/**
 * A state machine over a trace's events.
 */
internal interface EventFlow {
    /** @return false when this event completes what the flow watches for */
    fun acceptEvent(event: WebViewEvent): Boolean

    fun isActive(): Boolean

    /** The event the flow ends the trace with, if any. */
    fun getEvent(): WebViewEvent?
}
