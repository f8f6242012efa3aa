package ai.belmetor.library.webview.configurations

/**
 * The part of the WebView monitoring state that other modules read.
 */
interface ExternalWebViewConfigurationsProvider {
    val webViewMonitoringEnabled: Boolean
}
