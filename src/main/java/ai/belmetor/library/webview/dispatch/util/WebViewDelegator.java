/*
 * Static pass-throughs that forward each call unchanged to the matching WebView method. Callers
 * route client setup, URL loads, POSTs and inline data loads through one place. The private
 * constructor prevents instances.
 */
package ai.belmetor.library.webview.dispatch.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public class WebViewDelegator {

    private WebViewDelegator() {
    }

    public static void setClient(WebView webView, WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
    }

    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    /**
     * headers is a raw Map, handed to WebView as the extra HTTP request headers for this load.
     */
    public static void loadUrlWithHeaders(WebView webView, String url, Map headers) {
        webView.loadUrl(url, headers);
    }

    public static void postUrl(WebView webView, String url, byte[] data) {
        webView.postUrl(url, data);
    }

    public static void loadData(WebView webView, String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    public static void loadDataWithBaseUrl(WebView webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
