/*
 * Offers the same tracked load calls for plain web views, plus a way to set a client without
 * losing the tracking wrapper. Each load finds or installs a BelmetorWebViewClient, has it record
 * the request, then starts the load through WebViewDelegator. Unlike the React Native versions,
 * tracking is not wrapped in runCatching.
 */
package ai.belmetor.library.webview.dispatch.util

import ai.belmetor.library.webview.dispatch.BelmetorWebViewClient
import android.webkit.WebView
import android.webkit.WebViewClient

private fun isEnabled(): Boolean = true

fun WebView.belmetorLoadUrl(url: String?) {
    if (isEnabled()) {
        // An exception thrown while tracking propagates to the caller, and the load below then
        // never starts.
        ensureBelmetorClient().trackUrl(this, url)
    }

    WebViewDelegator.loadUrl(this, url)
}

private fun WebView.ensureBelmetorClient(): BelmetorWebViewClient {
    val currentClient: WebViewClient = webViewClient

    // Reusing the installed wrapper keeps a single one no matter how many loads run on the same
    // web view.
    if (currentClient is BelmetorWebViewClient) {
        return currentClient
    }

    return BelmetorWebViewClient(currentClient).also {
        webViewClient = it
    }
}

fun WebView.belmetorLoadUrl(url: String?, additionalHttpHeaders: Map<String, String>?) {
    if (isEnabled()) {
        ensureBelmetorClient().trackUrlWithHeaders(this, url, additionalHttpHeaders)
    }

    WebViewDelegator.loadUrlWithHeaders(this, url, additionalHttpHeaders)
}

fun WebView.belmetorLoadData(data: String?, mimeType: String?, encoding: String?) {
    if (isEnabled()) {
        ensureBelmetorClient().trackDataLoad(this, data, mimeType, encoding)
    }

    WebViewDelegator.loadData(this, data, mimeType, encoding)
}

fun WebView.belmetorLoadDataWithBaseURL(
    baseUrl: String?,
    data: String?,
    mimeType: String?,
    encoding: String?,
    historyUrl: String?
) {
    if (isEnabled()) {
        ensureBelmetorClient().trackHtmlLoad(this, baseUrl, data, mimeType, encoding)
    }

    WebViewDelegator.loadDataWithBaseUrl(this, baseUrl, data, mimeType, encoding, historyUrl)
}

fun WebView.belmetorPostUrl(url: String?, postData: ByteArray?) {
    if (isEnabled()) {
        ensureBelmetorClient().trackPostData(this, url, postData)
    }

    WebViewDelegator.postUrl(this, url, postData)
}

/**
 * With a wrapper already installed, only its delegate is replaced, so a single wrapper stays in
 * place; otherwise a new wrapper around the given client, which may be null, is installed and the
 * current client is dropped.
 */
fun WebView.belmetorSetWebViewClient(client: WebViewClient?) {
    when {
        isEnabled() -> {
            val webViewClient = webViewClient

            when (webViewClient) {
                is BelmetorWebViewClient -> webViewClient.setDelegate(client)
                else -> WebViewDelegator.setClient(this, BelmetorWebViewClient(client))
            }
        }

        else -> WebViewDelegator.setClient(this, client)
    }
}
