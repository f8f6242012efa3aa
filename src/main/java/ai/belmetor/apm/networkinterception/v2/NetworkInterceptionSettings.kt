/*
 * Treats network interception v2 as enabled only when the v2 feature is available and APM network
 * logs are enabled.
 */
package ai.belmetor.apm.networkinterception.v2

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider

internal class NetworkInterceptionSettings(
    private val apmConfigurations: ApmConfigurationProvider,
    private val networkConfiguration: IBGNetworkInterceptionConfigurationProvider,
) {
    /**
     * The && short-circuits, so the network-logs setting is not read when v2 is unavailable.
     */
    fun isFeatureEnabled(): Boolean = networkConfiguration.isV2InterceptionFeatureAvailable && apmConfigurations.isNetworkLogsEnabled()
}
