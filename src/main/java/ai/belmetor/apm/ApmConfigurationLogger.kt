/*
 * Writes a debug line that sums up which APM features a configuration provider allows.
 */
package ai.belmetor.apm

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.logger.internal.InternalLogger

/**
 * Tells the developer which APM features the account allows, after each configuration update.
 */
class ApmConfigurationLogger(private val logger: InternalLogger) {
    /**
     * When APM is unavailable, only the disabled message is logged and no other flag is read.
     * Otherwise one line lists each flag as true or false, with the launch kinds joined by
     * slashes, as in "cold/warm/hot launches true/false/true".
     */
    fun logConfiguration(configuration: ApmConfigurationProvider) {
        if (!configuration.isApmFeatureAvailable) {
            logger.logDebug("APM is disabled for your account")
            return
        }
        logger.logDebug(
            "APM features available: " +
                "auto UI traces ${configuration.isAutoUiTraceFeatureAvailable}, " +
                "custom UI traces ${configuration.isCustomUiTraceFeatureAvailable}, " +
                "screen loading ${configuration.isScreenLoadingFeatureAvailable}, " +
                "screen rendering ${configuration.isScreenRenderingFeatureAvailable}, " +
                "network ${configuration.isNetworkFeatureAvailable}, " +
                "cold/warm/hot launches ${configuration.isColdAppLaunchFeatureAvailable}/" +
                "${configuration.isWarmAppLaunchFeatureAvailable}/${configuration.isHotAppLaunchFeatureAvailable}, " +
                "fragment spans ${configuration.isFragmentSpansFeatureAvailable}",
        )
    }
}
