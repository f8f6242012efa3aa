package session.replay

import android.webkit.WebView

/**
 * Suspend wrapper that asks the bridge to establish its channel with the given WebView.
 */
internal class WebViewCaptureCoroutine(
    private val renderer: WebViewBridge,
    private val webView: WebView,
) {
    suspend operator fun invoke() {
        renderer.establishChannel(webView)
    }
}
