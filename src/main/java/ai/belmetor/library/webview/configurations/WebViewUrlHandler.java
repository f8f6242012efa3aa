/*
 * Callback contract for receiving a URL string; implementations decide the handling.
 */
package ai.belmetor.library.webview.configurations;

public interface WebViewUrlHandler {
    void handleUrl(String url);
}
