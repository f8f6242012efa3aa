/*
 * Answers whether a named APM feature is available, either synchronously or on the shared
 * background executor with a callback. Both paths go through one evaluation that maps each feature
 * key to configuration lookups across several service locators. Nothing is cached here; every call
 * reads configuration at that moment.
 */
package ai.belmetor.apm.configuration.cp

import ai.belmetor.apm.customspans.di.CustomSpansServiceLocator
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.networking.ApmNetworkInterceptorHelper
import ai.belmetor.apm.screenloading.di.ScreenLoadingServiceLocator

/**
 * Performs the actual availability checks for APM features.
 * Pure logic — no ContentProvider awareness.
 */
internal object FeatureAvailabilityChecker {

    /**
     * Returns at once; the callback runs on a background executor thread rather than the caller's,
     * so a caller needing a particular thread must hand the result over itself.
     */
    fun checkFeatureAsync(feature: String, apiName: String, callback: FeatureAvailabilityCallback) {
        ServiceLocator.getBackgroundExecutor().execute {
            val result = evaluateFeature(feature, apiName)
            callback.invoke(result)
        }
    }

    fun isFeatureEnabled(feature: String, apiName: String): Boolean {
        return evaluateFeature(feature, apiName)
    }

    private fun evaluateFeature(feature: String, apiName: String): Boolean {
        return when (feature) {
            APMFeature.APM -> {
                ServiceLocator.getConfigurationProvider().isApmEnabled()
            }
            APMFeature.NETWORK_INTERCEPTION_ENABLED -> {
                ServiceLocator.getConfigurationProvider().isNetworkEnabled()
            }
            APMFeature.UI_TRACE -> {
                ServiceLocator.getConfigurationProvider().isUiTraceEnabled()
            }
            APMFeature.SCREEN_LOADING -> {
                // Screen loading is decided per API name, and this is the only branch that uses
                // apiName.
                ScreenLoadingServiceLocator.createApiFeatureChecker().isApiEnabled(apiName)
            }
            APMFeature.SCREEN_RENDERING -> {
                // Screen rendering needs the overall APM flag as well as its own, so it is false
                // whenever APM is off.
                ServiceLocator.getConfigurationProvider().isApmEnabled() &&
                    ServiceLocator.getConfigurationProvider().isScreenRenderingEnabled()
            }
            APMFeature.CP_NATIVE_INTERCEPTION_ENABLED -> {
                // When no network interception configuration exists, this answers true rather than
                // false.
                ServiceLocator.getNetworkInterceptionConfiguration()?.isCpNativeInterceptionActive() ?: true
            }
            APMFeature.APM_NETWORK_PLUGIN_INSTALLED -> {
                ApmNetworkInterceptorHelper.isPluginFlagEnabled
            }
            APMFeature.CUSTOM_SPANS -> {
                // A missing custom spans configuration counts as disabled; an enabled one still
                // also requires APM to be on.
                val featureEnabled =
                    CustomSpansServiceLocator.configuration?.isEnabled() ?: false
                featureEnabled &&
                    ServiceLocator.getConfigurationProvider().isApmEnabled()
            }
            APMFeature.END_SCREEN_LOADING -> {
                ServiceLocator.getConfigurationProvider().isEndScreenLoadingEnabled()
            }
            else -> false
        }
    }
}
