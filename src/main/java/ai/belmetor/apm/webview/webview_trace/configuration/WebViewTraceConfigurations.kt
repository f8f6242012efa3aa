package ai.belmetor.apm.webview.webview_trace.configuration

/**
 * The WebView trace settings: the feature flag and limits from the features response, and whether
 * tracing is on now.
 */
interface WebViewTraceConfigurations {
    /** APM, screen loading, WebView monitoring, the feature and the user's choice are all on. */
    val enabled: Boolean

    fun setFeatureEnabled(value: Boolean)

    fun isFeatureEnabled(): Boolean

    fun getConstrainedRequestLimit(): Int

    fun getConstrainedStoreLimit(): Int

    /** Longest gap between two events of a page trace before it ends. */
    fun getMaxCallbackThresholdMs(): Int

    fun setRequestLimit(value: Int)

    fun setStoreLimit(value: Int)

    fun setMaxCallbackThresholdMs(value: Int)

    /** The user's choice (setWebViewTraceEnabled); not kept across launches. */
    fun setInitialized(value: Boolean)

    fun setPartialViewEnabled(value: Boolean)

    fun isPartialViewEnabled(): Boolean

    fun setPartialViewPercentage(value: Float)

    fun getPartialViewPercentage(): Float

    fun reset()
}
