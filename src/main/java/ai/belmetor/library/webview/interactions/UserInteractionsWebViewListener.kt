/*
 * Registers the JavaScript bridge on WebViews and injects the interaction script into their pages
 * as loading events arrive. Both actions are posted to mainExecutor. The bridge is attached at
 * every load and page event so that it is present before a page loads. The script is evaluated on
 * page start and page finish, and its own guard makes the second run harmless. A view tag stops
 * the bridge from being added twice to one WebView.
 */
package ai.belmetor.library.webview.interactions

import ai.belmetor.library.R
import ai.belmetor.library.model.TimeCapture
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.webview.dispatch.WebViewEventAdapter

import android.graphics.Bitmap
import android.webkit.WebView

import java.util.concurrent.Executor

internal class UserInteractionsWebViewListener(
    private val jsInterface: UserInteractionsJSInterface,
    private val mainExecutor: Executor,
    private val jsInterfaceName: String,
) : WebViewEventAdapter() {
    /**
     * Android exposes an object added with addJavascriptInterface only after the next page load.
     * Attaching it before loadUrl is why the load overloads below call this as well.
     */
    private fun attachJsInterface(webView: WebView) {
        mainExecutor.execute { addJsInterfaceIfEnabled(webView, this) }
    }

    private fun injectInteractionScript(webView: WebView) {
        mainExecutor.execute {
            evaluateInteractionScript(webView)
        }
    }

    /**
     * The script may run here before the bridge exists in the page. It then sets up only its
     * listeners and finishes navigation tracking when it is injected again on page finish.
     */
    override fun onPageStarted(
        timestamp: Long,
        view: WebView?,
        url: String?,
        favicon: Bitmap?,
        timeCapture: TimeCapture,
    ) {
        view?.let { attachJsInterface(it) }
        view?.let { injectInteractionScript(it) }
    }

    /**
     * This overload and the one below only attach the bridge, since there is no page yet to run
     * the script in.
     */
    override fun onLoadUrl(
        timestamp: Long,
        webView: WebView,
        url: String?,
        headers: Map<String, String>?,
        timeCapture: TimeCapture,
    ) {
        attachJsInterface(webView)
    }

    override fun onLoadUrl(
        timestamp: Long,
        webView: WebView,
        url: String?,
        timeCapture: TimeCapture,
    ) {
        attachJsInterface(webView)
    }

    override fun onPageFinished(
        timestamp: Long,
        view: WebView?,
        url: String?,
        timeCapture: TimeCapture,
    ) {
        // If the page-start injection ran too early to stick, the page-finish pass re-attaches the
        // bridge and re-runs the script.
        val webView = view ?: return
        attachJsInterface(webView)
        injectInteractionScript(webView)
    }

    companion object {
        @Suppress("TooGenericExceptionCaught")
        private fun addJsInterfaceIfEnabled(
            webView: WebView,
            listener: UserInteractionsWebViewListener,
        ) {
            runCatching {
                // The return inside this inline runCatching block exits the whole function.
                // Exceptions are captured by runCatching and not rethrown.
                if (!webView.settings.javaScriptEnabled) { // Avoid listeners if JavaScript is disabled
                    BelmetorSDKLogger.w("Belmetor-WebView", "JavaScript is disabled, skipping bridge attaching.")
                    return
                }
                val existingTag = webView.getTag(R.id.belmetor_webview_js_interface_attached_tag)

                // The tag is set only after a successful add, so a WebView that threw during
                // addJavascriptInterface is tried again on the next event.
                if (existingTag == null || existingTag as? Boolean != true) {
                    webView.addJavascriptInterface(listener.jsInterface, listener.jsInterfaceName)
                    webView.setTag(R.id.belmetor_webview_js_interface_attached_tag, true)
                }
            }
        }

        @Suppress("TooGenericExceptionCaught")
        private fun evaluateInteractionScript(webView: WebView) {
            runCatching {
                // Skipping here as well keeps a WebView with JavaScript disabled from being handed
                // a script it would not run.
                if (!webView.settings.javaScriptEnabled) { // Avoid listeners if JavaScript is disabled
                    return
                }
                val script = UserInteractionsJSInterface.getInteractionScript()
                webView.evaluateJavascript(script, null)
            }
        }
    }
}
