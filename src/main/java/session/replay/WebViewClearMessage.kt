package session.replay

/**
 * Message when webview data is being cleared
 */
internal class WebViewClearMessage(
    val webViewTracker: WebViewBridge
) : () -> String {
    /**
     * currentUrl is read each time the message is built, not at construction.
     */
    override fun invoke(): String = "[Webview] Clearing WebViewData for URL: ${webViewTracker.lastUrl}"
}
