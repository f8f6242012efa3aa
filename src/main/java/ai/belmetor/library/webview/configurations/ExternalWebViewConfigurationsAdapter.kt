package ai.belmetor.library.webview.configurations

/**
 * Exposes the WebView monitoring state of the shared configurations source.
 */
class ExternalWebViewConfigurationsAdapter(
    private val webViewConfigurationsProvider: WebViewConfigurationsSource
) : ExternalWebViewConfigurationsProvider {
    /**
     * This is read from the source on every access, so it reflects later changes instead of a
     * snapshot.
     */
    override val webViewMonitoringEnabled: Boolean
        get() = webViewConfigurationsProvider.webViewMonitoringEnabled
}
