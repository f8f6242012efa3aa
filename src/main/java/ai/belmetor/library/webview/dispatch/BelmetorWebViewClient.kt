/*
 * Wraps an optional app WebViewClient. Each override forwards to the delegate, or to the base
 * WebViewClient when no delegate is set. The load and navigation callbacks first report to
 * WebViewEventDispatcher, tagged with the calling thread's id. The track methods are called
 * separately, for loads started through the WebView's load methods; they only report and load
 * nothing. setDelegate can swap the delegate at any time, and each callback reads it when it runs.
 */
package ai.belmetor.library.webview.dispatch

import android.graphics.Bitmap
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.SafeBrowsingResponse
import android.net.http.SslError
import android.os.Message
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Stands in front of the app's own client: every callback goes on to the delegate unchanged, and
 * the load and navigation callbacks are reported to WebViewEventDispatcher too. The track calls
 * report loads started through the WebView's load methods, which no client callback sees.
 */
class BelmetorWebViewClient(private var delegate: WebViewClient?) : WebViewClient() {

    /**
     * Later callbacks go to the new client; null sends them to the base WebViewClient.
     */
    fun setDelegate(client: WebViewClient?) {
        delegate = client
    }

    /**
     * Read at each call, so each event carries the id of the thread it was reported from.
     */
    private fun threadId(): Long = Thread.currentThread().id

    /**
     * Only reports; it does not load the url.
     */
    fun trackUrl(webView: WebView, url: String?) {
        WebViewEventDispatcher.dispatchLoadUrl(threadId(), webView, url)
    }

    fun trackUrlWithHeaders(webView: WebView, url: String?, headers: Map<String, String>?) {
        WebViewEventDispatcher.dispatchLoadUrlWithHeaders(threadId(), webView, url, headers)
    }

    @Suppress("UNUSED_PARAMETER")
    fun trackDataLoad(webView: WebView, data: String?, mimeType: String?, encoding: String?) {
        WebViewEventDispatcher.dispatchLoadData(threadId(), webView)
    }

    @Suppress("UNUSED_PARAMETER")
    fun trackHtmlLoad(webView: WebView, baseUrl: String?, data: String?, mimeType: String?, encoding: String?) {
        WebViewEventDispatcher.dispatchLoadDataWithBaseUrl(threadId(), webView)
    }

    /**
     * Reports a POST load with its url and body; nothing is loaded here.
     */
    fun trackPostData(webView: WebView, url: String?, postData: ByteArray?) {
        WebViewEventDispatcher.dispatchPostUrl(threadId(), webView, url, postData)
    }

    /**
     * The dispatcher hears of the page before the delegate runs, so listeners see the start even
     * if the delegate throws.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        WebViewEventDispatcher.dispatchPageStarted(threadId(), view, url, favicon)
        delegate?.onPageStarted(view, url, favicon) ?: super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        WebViewEventDispatcher.dispatchPageFinished(threadId(), view, url)
        delegate?.onPageFinished(view, url) ?: super.onPageFinished(view, url)
    }

    /**
     * Started is dispatched before the delegate decides and Ended after it, with the decision, so
     * listeners can bracket the delegate's work. With no delegate, the base class answers and that
     * answer is reported.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        WebViewEventDispatcher.dispatchShouldOverrideUrlLoadingStarted(threadId(), view, request)
        val shouldOverride = delegate?.shouldOverrideUrlLoading(view, request)
            ?: super.shouldOverrideUrlLoading(view, request)
        WebViewEventDispatcher.dispatchShouldOverrideUrlLoadingEnded(threadId(), view, request, shouldOverride)
        return shouldOverride
    }

    /**
     * This string-url form is forwarded, but nothing is reported to the dispatcher.
     */
    @Deprecated("Deprecated in WebViewClient")
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        delegate?.shouldOverrideUrlLoading(view, url) ?: super.shouldOverrideUrlLoading(view, url)

    /**
     * Reported first, then forwarded, as in the other reported callbacks.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        WebViewEventDispatcher.dispatchReceivedError(threadId(), view, request, error)
        delegate?.onReceivedError(view, request, error) ?: super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        WebViewEventDispatcher.dispatchReceivedHttpError(threadId(), view, request, errorResponse)
        delegate?.onReceivedHttpError(view, request, errorResponse)
            ?: super.onReceivedHttpError(view, request, errorResponse)
    }

    /**
     * Resource loads are forwarded but not reported.
     */
    override fun onLoadResource(view: WebView?, url: String?) {
        delegate?.onLoadResource(view, url) ?: super.onLoadResource(view, url)
    }

    /**
     * Forwarded only; the dispatcher does not hear of it.
     */
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        delegate?.onPageCommitVisible(view, url) ?: super.onPageCommitVisible(view, url)
    }

    /**
     * If the delegate answers null, the base class is asked too. For example, a delegate that
     * returns null for an image request lets the base WebViewClient's answer stand.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
        delegate?.let { it.shouldInterceptRequest(view, request) } ?: super.shouldInterceptRequest(view, request)

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        delegate?.doUpdateVisitedHistory(view, url, isReload) ?: super.doUpdateVisitedHistory(view, url, isReload)
    }

    /**
     * Forwarded only; with no delegate, the base class decides what happens to the SSL error.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        delegate?.onReceivedSslError(view, handler, error) ?: super.onReceivedSslError(view, handler, error)
    }

    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        delegate?.onReceivedHttpAuthRequest(view, handler, host, realm)
            ?: super.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    /**
     * The delegate's answer is returned as is; the base class answers only when no delegate is
     * set.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean =
        delegate?.onRenderProcessGone(view, detail) ?: super.onRenderProcessGone(view, detail)

    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        delegate?.onReceivedClientCertRequest(view, request) ?: super.onReceivedClientCertRequest(view, request)
    }

    override fun onSafeBrowsingHit(
        view: WebView?,
        request: WebResourceRequest?,
        threatType: Int,
        callback: SafeBrowsingResponse?
    ) {
        delegate?.onSafeBrowsingHit(view, request, threatType, callback)
            ?: super.onSafeBrowsingHit(view, request, threatType, callback)
    }

    override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean =
        delegate?.shouldOverrideKeyEvent(view, event) ?: super.shouldOverrideKeyEvent(view, event)

    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
        delegate?.onUnhandledKeyEvent(view, event) ?: super.onUnhandledKeyEvent(view, event)
    }

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        delegate?.onFormResubmission(view, dontResend, resend) ?: super.onFormResubmission(view, dontResend, resend)
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        delegate?.onScaleChanged(view, oldScale, newScale) ?: super.onScaleChanged(view, oldScale, newScale)
    }

    override fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) {
        delegate?.onReceivedLoginRequest(view, realm, account, args) ?: super.onReceivedLoginRequest(view, realm, account, args)
    }
}
