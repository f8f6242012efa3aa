package ai.belmetor.apm.webview.webview_trace.handler

import ai.belmetor.library.webview.dispatch.WebViewEventListener

/**
 * Receives the WebView events while one UI trace runs.
 */
interface WebViewTraceListener : WebViewEventListener {
    /** Stores the UI trace's finished page traces. */
    fun flushTrace()
}

/** A UI trace's WebView tracker. */
interface WebViewTracker : WebViewTraceListener
