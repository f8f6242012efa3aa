/*
 * Holds a fixed set of vital key names, built anew on each call.
 */
package ai.belmetor.apm.webview.webview_trace.model

internal object WebViewTraceVitals {
    fun supportedVitals(): Set<String> = setOf("lcp_mus", "cls", "fid_mus")
}
