/*
 * Empty abstract base type; subclasses supply all behavior.
 */
package ai.belmetor.library.webview.dispatch;

public abstract class WebViewDispatcher {

}
