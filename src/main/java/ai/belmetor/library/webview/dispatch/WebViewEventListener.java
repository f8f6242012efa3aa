package ai.belmetor.library.webview.dispatch;

import ai.belmetor.library.model.TimeCapture;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

/**
 * Receives the WebView events that WebViewEventDispatcher fans out. The first argument of each
 * callback is the id of the thread that reported the event, so one caller's events can be told
 * apart from another's; timeCapture holds when the event happened.
 */
public interface WebViewEventListener {

    void onLoadUrl(long threadId, WebView webView, String url, TimeCapture timeCapture);

    void onLoadUrl(long threadId, WebView webView, String url, Map<String, String> headers, TimeCapture timeCapture);

    void onLoadData(long threadId, WebView webView, TimeCapture timeCapture);

    void onLoadDataWithBaseUrl(long threadId, WebView webView, TimeCapture timeCapture);

    void onPostUrl(long threadId, WebView webView, String url, byte[] postData, TimeCapture timeCapture);

    void onPageStarted(long threadId, WebView view, String url, Bitmap favicon, TimeCapture timeCapture);

    void onPageFinished(long threadId, WebView view, String url, TimeCapture timeCapture);

    void onReceivedError(long threadId, WebView view, WebResourceRequest request, WebResourceError error, TimeCapture timeCapture);

    void onReceivedHttpError(long threadId, WebView view, WebResourceRequest request, WebResourceResponse errorResponse, TimeCapture timeCapture);

    void shouldOverrideUrlLoadingStarted(long threadId, WebView view, WebResourceRequest request, TimeCapture timeCapture);

    void shouldOverrideUrlLoadingEnded(long threadId, WebView view, WebResourceRequest request, boolean shouldOverride, TimeCapture timeCapture);
}
