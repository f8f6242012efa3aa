package ai.belmetor.library.webview.configurations

/**
 * The WebView monitoring state: whether monitoring is on, which WebView features it covers, and
 * the switches that change them at runtime.
 */
interface WebViewConfigurationsSource {
    val webViewMonitoringEnabled: Boolean

    fun isUserStepsMonitoringEnabled(): Boolean

    fun isNetworkLogMonitoringEnabled(): Boolean

    fun setUserStepsEnabled(enabled: Boolean)

    fun setWebViewsEnabled(enabled: Boolean)

    fun setMonitoringEnabled(enabled: Boolean)
}
