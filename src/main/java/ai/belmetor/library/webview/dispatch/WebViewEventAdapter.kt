/*
 * Gives listeners of web view events a base whose callbacks do nothing, so a subclass overrides
 * only the events it needs. Seven callbacks get empty bodies here: the start and end of
 * URL-override checks, both data loads, POST loads, and resource and HTTP errors. Callbacks this
 * class does not override, such as onLoadUrl, onPageStarted and onPageFinished, come from the
 * interface or must be written by each subclass.
 */
package ai.belmetor.library.webview.dispatch

import ai.belmetor.library.model.TimeCapture
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

internal abstract class WebViewEventAdapter : WebViewEventListener {

    override fun shouldOverrideUrlLoadingStarted(
        createdAt: Long,
        webView: WebView?,
        request: WebResourceRequest?,
        timeCapture: TimeCapture
    ) {
    }

    override fun shouldOverrideUrlLoadingEnded(
        createdAt: Long,
        webView: WebView?,
        request: WebResourceRequest?,
        shouldOverride: Boolean,
        timeCapture: TimeCapture
    ) {
    }

    override fun onLoadData(createdAt: Long, webView: WebView, timeCapture: TimeCapture) {
    }

    override fun onLoadDataWithBaseUrl(createdAt: Long, webView: WebView, timeCapture: TimeCapture) {
    }

    override fun onPostUrl(
        createdAt: Long,
        webView: WebView,
        url: String?,
        postData: ByteArray?,
        timeCapture: TimeCapture
    ) {
    }

    override fun onReceivedError(
        createdAt: Long,
        webView: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
        timeCapture: TimeCapture
    ) {
    }

    override fun onReceivedHttpError(
        createdAt: Long,
        webView: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
        timeCapture: TimeCapture
    ) {
    }
}
