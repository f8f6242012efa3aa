package ai.belmetor.apm.webview.webview_trace.manager

import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceListener

/**
 * Switches WebView tracing and registers the UI traces' WebView listeners for events.
 */
interface WebViewTraceController {
    /** Drops the stored traces and listeners once tracing is off. */
    fun reset()

    fun setWebViewsEnabled(enable: Boolean)

    fun addListener(listener: WebViewTraceListener)

    fun removeListener(listener: WebViewTraceListener)
}
