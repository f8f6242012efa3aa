/*
 * Creates a WebView trace listener for a trace id only when WebView tracing is configured and
 * enabled, and registers each listener it creates with the trace controller.
 */
package ai.belmetor.apm.uitrace

import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.webview.webview_trace.configuration.WebViewTraceConfigurations
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceListener
import ai.belmetor.apm.webview.webview_trace.manager.WebViewTraceController
import ai.belmetor.library.factory.ParameterizedFactory

internal class WebViewTraceHandlerFactory(
    private val webViewTraceListenerParametrizedFactory: ParameterizedFactory<out WebViewTraceListener?, Long>,
    private val webViewConfigurationProvider: DependencyProvider<WebViewTraceConfigurations?>,
    private val webViewTraceManagerProvider: DependencyProvider<WebViewTraceController?>
) : ParameterizedFactory<WebViewTraceListener?, Long> {

    override fun create(traceId: Long): WebViewTraceListener? {
        val webViewConfiguration = webViewConfigurationProvider.invoke()
        // Configuration is read again on every call, so a missing or disabled configuration yields
        // null without ever invoking the listener factory.
        return if (webViewConfiguration == null || !webViewConfiguration.enabled) {
            null
        } else {
            val webViewHandler = webViewTraceListenerParametrizedFactory.create(traceId)
            // When no controller is available, the listener is still returned but not registered
            // anywhere.
            webViewHandler?.let { webViewTraceManagerProvider.invoke()?.addListener(it) }
            webViewHandler
        }
    }
}
