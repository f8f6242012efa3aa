package ai.belmetor.apm.webview.webview_trace.configuration

import ai.belmetor.apm.configuration.ConfigurationProvider
import ai.belmetor.apm.logger.APMLogger
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import org.json.JSONObject

/**
 * Parses and applies WebView trace configuration settings.
 */
internal class WebViewTraceConfigParser(private val configurationProvider: WebViewTraceConfigurations) : ConfigurationProvider<JSONObject?> {
    /**
     * Parses and applies the WebView configuration from the given JSON object.
     * @param config The JSON object containing the WebView configuration.
     */
    override fun parse(config: JSONObject?) {
        // A null config, or a missing "ui" or "webviews" object, resets to defaults instead of
        // keeping earlier values.
        val webViewConfig = config?.optJSONObject("ui")?.optJSONObject("webviews")
        if (webViewConfig != null) {
            // A failure partway through is reported and logged, not rethrown. Setters that already
            // ran keep their new values.
            runCatching { applyWebViewConfig(webViewConfig) }
                .onFailure {
                    val errorMessage = constructErrorMessage(null, it)
                    InstabugCore.reportError(it, errorMessage)
                    BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, it)
                }
        } else {
            logNullConfig()
        }
    }

    private fun logNullConfig() {
        APMLogger.logSDKProtected("Can't parse WebViews configurations, object is null.")
        reset()
    }

    /**
     * Applies UI-related limits and settings from the given JSON object.
     * @param webViewConfig The JSON object containing the UI configuration.
     */
    private fun applyUiLimits(webViewConfig: JSONObject) {
        // Fallback values match WebViewTraceConfig's property defaults: 200, 1000, 2000 ms, false
        // and 0.75.
        configurationProvider.setRequestLimit(webViewConfig.optInt("limit_per_request", 200))
        configurationProvider.setStoreLimit(webViewConfig.optInt("store_limit", 1000))
        configurationProvider.setMaxCallbackThresholdMs(webViewConfig.optInt("max_callback_threshold_ms", 2000))
        configurationProvider.setPartialViewEnabled(webViewConfig.optBoolean("partial_enabled", false))

        @Suppress("MagicNumber")
        configurationProvider.setPartialViewPercentage(webViewConfig.optDouble("partial_percentage", 0.75).toFloat())
    }

    /**
     * Applies the feature enable/disable state and other configurations.
     * @param webViewConfig The JSON object containing the WebView configuration.
     */
    private fun applyWebViewConfig(webViewConfig: JSONObject) {
        // The flag is written before any reset, so it is stored even when the feature is off.
        val isFeatureEnabled = webViewConfig.optBoolean("enabled", false)
        configurationProvider.setFeatureEnabled(isFeatureEnabled)
        if (isFeatureEnabled) {
            applyUiLimits(webViewConfig)
        } else {
            // When disabled, the limit keys are never read and stored values go back to their
            // defaults.
            reset()
        }
    }

    /**
     * Resets the configuration to default values.
     */
    override fun reset() { configurationProvider.reset() }
}
