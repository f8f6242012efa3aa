/*
 * Exposes the WebView module's monitoring state to other modules through a read-only provider.
 */
package ai.belmetor.library.webview.di

import ai.belmetor.library.webview.configurations.ExternalWebViewConfigurationsAdapter
import ai.belmetor.library.webview.configurations.ExternalWebViewConfigurationsProvider

/**
 * What other modules may use of the WebView module.
 */
object ExternalWebViewServiceLocator {
    /**
     * Built on first access and then reused; it wraps the same configurations object that
     * WebViewServiceLocator holds.
     */
    val externalWebViewConfigurationsProvider: ExternalWebViewConfigurationsProvider by lazy {
        ExternalWebViewConfigurationsAdapter(WebViewServiceLocator.getConfigurationsCore())
    }
}
