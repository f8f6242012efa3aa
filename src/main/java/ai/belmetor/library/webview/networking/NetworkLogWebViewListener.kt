/*
 * Registers a network-logging JavaScript bridge on a WebView whenever its load, navigation or
 * error events fire, and runs a monitoring script in the page once it finishes loading. Each event
 * handler passes its WebView to attachBridgeIfNeeded, which queues the registration on
 * mainExecutor. onPageFinished also queues injectNetworkScript after that. The WebView work runs
 * later on the executor. Both steps check javaScriptEnabled there, and runCatching swallows any
 * exception, so a failing view never throws back into the event callback.
 */
package ai.belmetor.library.webview.networking

import ai.belmetor.library.model.TimeCapture
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.webview.dispatch.WebViewEventAdapter
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import java.util.concurrent.Executor

/**
 * jsInterfaceBridge is the object exposed to page JavaScript, mainExecutor runs every WebView
 * call, and jsInterfaceName (network_log unless given) is the name the bridge is registered under.
 */
internal class NetworkLogWebViewListener(
    private val jsInterfaceBridge: NetworkLogJsInterfaceBridge,
    private val mainExecutor: Executor,
    private val jsInterfaceName: String = "network_log",
) : WebViewEventAdapter() {

    /**
     * Attaches the network log bridge to a WebView as a JS interface named
     * [jsInterfaceName], on the main executor. Skipped when JavaScript is disabled.
     *
     * @param view The WebView to which the JS interface will be attached.
     */
    private fun attachBridgeIfNeeded(view: WebView) {
        // This runs on every hooked event, not once per view, so the same name can be registered
        // repeatedly on one WebView.
        mainExecutor.execute {
            attachBridge(view, this)
        }
    }

    private fun attachBridge(view: WebView, listener: NetworkLogWebViewListener) {
        // runCatching discards exceptions from the WebView calls; because runCatching is inline,
        // the return inside it exits attachBridge itself.
        runCatching {
            if (!view.settings.javaScriptEnabled) {
                BelmetorSDKLogger.w(
                    "Belmetor-WebView",
                    "JavaScript is disabled, skipping bridge attaching.",
                )
                return
            }
            view.addJavascriptInterface(listener.jsInterfaceBridge, listener.jsInterfaceName)
        }
    }

    /**
     * Evaluates the network bridge script inside the WebView on the main executor.
     * Skipped when JavaScript is disabled.
     */
    private fun injectNetworkScript(view: WebView) {
        mainExecutor.execute {
            evaluateNetworkScript(view)
        }
    }

    private fun evaluateNetworkScript(view: WebView) {
        // As in attachBridge, errors are swallowed and a view with JavaScript disabled is skipped,
        // here without a log line.
        runCatching {
            if (!view.settings.javaScriptEnabled) return

            // The null callback means the script's result is never read.
            view.evaluateJavascript(
                NetworkLogJsInterfaceBridge.getNetworkMonitorScript(),
                null,
            )
        }
    }

    /**
     * The load-call hooks receive a non-null WebView and attach directly, while the page callbacks
     * below get a nullable view and do nothing when it is null.
     */
    override fun onLoadData(
        timestamp: Long,
        webView: WebView,
        timeCapture: TimeCapture,
    ) {
        attachBridgeIfNeeded(webView)
    }

    override fun onLoadDataWithBaseUrl(
        timestamp: Long,
        webView: WebView,
        timeCapture: TimeCapture,
    ) {
        attachBridgeIfNeeded(webView)
    }

    override fun onLoadUrl(
        timestamp: Long,
        webView: WebView,
        url: String?,
        timeCapture: TimeCapture,
    ) {
        attachBridgeIfNeeded(webView)
    }

    override fun onLoadUrl(
        timestamp: Long,
        webView: WebView,
        url: String?,
        additionalHttpHeaders: Map<String, String>?,
        timeCapture: TimeCapture,
    ) {
        attachBridgeIfNeeded(webView)
    }

    override fun onPageFinished(
        timestamp: Long,
        view: WebView?,
        url: String?,
        timeCapture: TimeCapture,
    ) {
        // Attaching is queued before injection, so on an executor that runs tasks in order the
        // bridge is registered by the time the script is evaluated.
        view?.let { attachBridgeIfNeeded(it) }
        view?.let { injectNetworkScript(it) }
    }

    override fun onPageStarted(
        timestamp: Long,
        view: WebView?,
        url: String?,
        favicon: Bitmap?,
        timeCapture: TimeCapture,
    ) {
        // Page start only attaches; the script is injected solely from onPageFinished.
        view?.let { attachBridgeIfNeeded(it) }
    }

    override fun onPostUrl(
        timestamp: Long,
        webView: WebView,
        url: String?,
        postData: ByteArray?,
        timeCapture: TimeCapture,
    ) {
        attachBridgeIfNeeded(webView)
    }

    override fun onReceivedError(
        timestamp: Long,
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
        timeCapture: TimeCapture,
    ) {
        view?.let { attachBridgeIfNeeded(it) }
    }

    override fun onReceivedHttpError(
        timestamp: Long,
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
        timeCapture: TimeCapture,
    ) {
        view?.let { attachBridgeIfNeeded(it) }
    }

    override fun shouldOverrideUrlLoadingEnded(
        timestamp: Long,
        view: WebView?,
        request: WebResourceRequest?,
        returnValue: Boolean,
        timeCapture: TimeCapture,
    ) {
        view?.let { attachBridgeIfNeeded(it) }
    }

    override fun shouldOverrideUrlLoadingStarted(
        timestamp: Long,
        view: WebView?,
        request: WebResourceRequest?,
        timeCapture: TimeCapture,
    ) {
        view?.let { attachBridgeIfNeeded(it) }
    }
}
