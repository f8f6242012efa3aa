package session.replay

import android.webkit.JavascriptInterface

/**
 * The "AndroidBridge" object page scripts see: lets the recorder script log through the
 * recorder's logger.
 */
internal class WebAppInterface(
    private val logger: ForwardingLogger,
) {
    @JavascriptInterface
    fun log(message: String) {
        logger.debug("[Webview] $message")
    }
}
