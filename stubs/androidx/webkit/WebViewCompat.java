// Stand-in for androidx.webkit (AndroidX WebKit): delegates to the platform WebView messaging.
package androidx.webkit;

import android.net.Uri;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

public class WebViewCompat {
    public static WebMessagePortCompat[] createWebMessageChannel(WebView webView) {
        // No feature check is made here; AndroidX throws UnsupportedOperationException when the
        // feature is unsupported.
        WebMessagePort[] ports = webView.createWebMessageChannel();
        WebMessagePortCompat[] compat = new WebMessagePortCompat[ports.length];
        for (int i = 0; i < ports.length; i++) {
            compat[i] = new WebMessagePortCompat(ports[i]);
        }
        return compat;
    }

    public static void postWebMessage(WebView webView, WebMessageCompat message, Uri targetOrigin) {
        webView.postWebMessage(message.toFramework(), targetOrigin);
    }
}
