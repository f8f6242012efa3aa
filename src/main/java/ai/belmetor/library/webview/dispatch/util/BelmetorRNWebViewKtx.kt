/*
 * Gives React Native web views load calls that first record the load on a BelmetorWebViewClient
 * and then perform it through WebViewDelegator. Each load function finds or installs that client
 * and has it track the request before the real load starts. Any exception from tracking is caught,
 * reported through InstabugCore and logged, and the load still goes ahead. wrapRNWebView offers
 * the same wrapping for a client the caller installs.
 */
package ai.belmetor.library.webview.dispatch.util

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.webview.dispatch.BelmetorWebViewClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Always true here, so every tracking branch below runs and wrapRNWebView always wraps.
 */
private fun isEnabled(): Boolean = true

fun WebView.belmetorRNLoadUrl(url: String?) {
    if (isEnabled()) {
        // A failure here, even while installing the wrapper client, is reported and logged instead
        // of thrown, so it cannot stop the load below.
        runCatching {
            ensureBelmetorClient().trackUrl(this, url)
        }.onFailure {
            val errorMessage = null.constructErrorMessage(it)

            InstabugCore.reportError(it, errorMessage)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, it)
        }
    }

    // Outside both the enabled check and runCatching, so the load runs whether or not tracking
    // succeeded.
    WebViewDelegator.loadUrl(this, url)
}

/**
 * Reuses an installed BelmetorWebViewClient, otherwise wraps the current client and installs the
 * wrapper. Repeated loads therefore never stack wrappers.
 */
private fun WebView.ensureBelmetorClient() =
    (webViewClient as? BelmetorWebViewClient) ?: BelmetorWebViewClient(webViewClient).also {
        webViewClient = it
    }

fun WebView.belmetorRNLoadUrl(url: String?, additionalHttpHeaders: Map<String, String>?) {
    if (isEnabled()) {
        runCatching {
            ensureBelmetorClient().trackUrlWithHeaders(this, url, additionalHttpHeaders)
        }.onFailure {
            val errorMessage = null.constructErrorMessage(it)
            InstabugCore.reportError(it, errorMessage)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, it)
        }
    }

    WebViewDelegator.loadUrlWithHeaders(this, url, additionalHttpHeaders)
}

fun WebView.belmetorRNLoadData(data: String?, mimeType: String?, encoding: String?) {
    if (isEnabled()) {
        runCatching {
            ensureBelmetorClient().trackDataLoad(this, data, mimeType, encoding)
        }.onFailure {
            val errorMessage = null.constructErrorMessage(it)

            InstabugCore.reportError(it, errorMessage)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, it)
        }
    }

    WebViewDelegator.loadData(this, data, mimeType, encoding)
}

fun WebView.belmetorRNLoadDataWithBaseURL(
    baseUrl: String?,
    data: String?,
    mimeType: String?,
    encoding: String?,
    historyUrl: String?
) {
    if (isEnabled()) {
        runCatching {
            ensureBelmetorClient().trackHtmlLoad(this, baseUrl, data, mimeType, encoding)
        }.onFailure {
            val errorMessage = null.constructErrorMessage(it)

            InstabugCore.reportError(it, errorMessage)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, it)
        }
    }

    WebViewDelegator.loadDataWithBaseUrl(this, baseUrl, data, mimeType, encoding, historyUrl)
}


fun WebView.belmetorRNPostUrl(url: String?, postData: ByteArray?) {
    if (isEnabled()) {
        runCatching {
            ensureBelmetorClient().trackPostData(this, url, postData)
        }.onFailure {
            val errorMessage = null.constructErrorMessage(it)

            InstabugCore.reportError(it, errorMessage)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, it)
        }
    }

    WebViewDelegator.postUrl(this, url, postData)
}

/**
 * Returns an existing BelmetorWebViewClient unchanged so wrappers never nest; any other client,
 * including null, comes back inside a new wrapper. Nothing is installed here, so the caller must
 * set the result on the web view.
 */
fun wrapRNWebView(client: WebViewClient?): WebViewClient? {
    return when {
        isEnabled() -> {
            (client as? BelmetorWebViewClient) ?: BelmetorWebViewClient(client)
        }

        else -> client
    }
}
