/*
 * Keeps the WebView trace settings in six preference-backed properties, each made by the injected
 * factory with its own key and default. Setters write through the delegates and getters read back
 * through them. Request and store limits are stored raw and only constrained by limitApplier when
 * read. The enabled flag combines the APM and screen-loading switches, the external WebView
 * monitoring switch, the stored feature flag and an in-memory initialized flag. reset clears the
 * stored properties but leaves the initialized flag alone.
 */
package ai.belmetor.apm.webview.webview_trace.configuration

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.configuration.PreferencePropertyFactory
import ai.belmetor.library.util.LimitConstraintApplier
import ai.belmetor.library.webview.configurations.ExternalWebViewConfigurationsProvider

/**
 * WebView Trace Config to handle caching of WebView configs.
 * @param apmConfig APM feature flags (APM + screen loading flags) collaborator.
 * @param limitApplier Applies constraints to the request and store limits.
 * @param preferencePropertyFactory Factory that creates each preference-backed property.
 * @param externalWebViewConfigurationsProvider WebView monitoring switch (external data).
 */
internal class WebViewTraceConfig(
    private val apmConfig: ApmConfigurationProvider,
    private val limitApplier: LimitConstraintApplier,
    preferencePropertyFactory: PreferencePropertyFactory,
    private val externalWebViewConfigurationsProvider: ExternalWebViewConfigurationsProvider,
) : WebViewTraceConfigurations {

    /**
     * The defaults here (false, 200, 1000, 2000, false, 0.75) match the fallbacks the parser uses
     * for missing JSON keys, so an absent key and a never-written preference give the same value.
     */
    private val featureEnabledProperty =
        preferencePropertyFactory.createProperty("key_web_view_trace_feature_enabled", false)
    private val requestLimitProperty =
        preferencePropertyFactory.createProperty("key_web_view_trace_request_limit", 200)
    private val storeLimitProperty =
        preferencePropertyFactory.createProperty("key_web_view_trace_store_limit", 1000)
    private val maxCallbackThresholdProperty =
        preferencePropertyFactory.createProperty("key_web_view_trace_max_callback_threshold", 2000)
    private val partialViewEnabledProperty =
        preferencePropertyFactory.createProperty("key_web_view_trace_partial_feature_enabled", false)
    private val partialViewPercentageProperty =
        preferencePropertyFactory.createProperty("key_web_view_trace_partial_view_percentage", 0.75F)

    /**
     * Each delegated var reads and writes through its property object, so values come from that
     * property on every access rather than from a field in this class.
     */
    private var _featureEnabled by featureEnabledProperty
    private var _requestLimit by requestLimitProperty
    private var _storeLimit by storeLimitProperty
    private var maxCallbackThreshold by maxCallbackThresholdProperty
    private var _partialViewEnabled by partialViewEnabledProperty
    private var _partialViewPercentage by partialViewPercentageProperty

    /**
     * Not backed by a preference: it starts true for each instance, is changed only by
     * setInitialized, and reset does not clear it.
     */
    private var isInitialized: Boolean = true

    override fun setFeatureEnabled(value: Boolean) {
        _featureEnabled = value
    }

    override fun isFeatureEnabled(): Boolean = _featureEnabled

    /**
     * The stored limit is passed through limitApplier on every call, so the value set by
     * setRequestLimit may differ from what is returned here.
     */
    override fun getConstrainedRequestLimit(): Int =
        limitApplier.applyConstraints(_requestLimit)

    override fun getConstrainedStoreLimit(): Int =
        limitApplier.applyConstraints(_storeLimit)

    override fun getMaxCallbackThresholdMs(): Int = maxCallbackThreshold

    override fun setRequestLimit(value: Int) {
        _requestLimit = value
    }

    override fun setStoreLimit(value: Int) {
        _storeLimit = value
    }

    override fun setMaxCallbackThresholdMs(value: Int) {
        maxCallbackThreshold = value
    }

    override fun setInitialized(value: Boolean) {
        isInitialized = value
    }

    override fun setPartialViewEnabled(value: Boolean) {
        _partialViewEnabled = value
    }

    override fun isPartialViewEnabled(): Boolean = _partialViewEnabled

    override fun setPartialViewPercentage(value: Float) {
        _partialViewPercentage = value
    }

    override fun getPartialViewPercentage(): Float = _partialViewPercentage

    /**
     * All five checks must hold; for example, a stored feature flag of true still gives false when
     * external WebView monitoring is off.
     */
    override val enabled: Boolean
        get() = apmConfig.isApmEnabled && apmConfig.isScreenLoadingEnabled &&
            isWebViewMonitoringEnabled &&
            isFeatureEnabled() && isInitialized

    val isWebViewMonitoringEnabled: Boolean
        get() = externalWebViewConfigurationsProvider.webViewMonitoringEnabled

    fun isInitialized(): Boolean = isInitialized

    /**
     * Calls clear on all six preference properties, while isInitialized keeps its current value.
     */
    override fun reset() {
        featureEnabledProperty.clear()
        requestLimitProperty.clear()
        storeLimitProperty.clear()
        maxCallbackThresholdProperty.clear()
        partialViewEnabledProperty.clear()
        partialViewPercentageProperty.clear()
    }
}
