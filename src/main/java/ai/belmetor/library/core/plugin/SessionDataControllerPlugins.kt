/*
 * Sorts an untyped plugin list by interface: lazy data providers pass through as found, and
 * session data controllers come from hosts in the list plus one default host.
 */
package ai.belmetor.library.core.plugin

import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataControllerHost
import ai.belmetor.library.sessionV3.providers.FeatureSessionLazyDataProvider
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator

internal object SessionDataControllerPlugins : PluginProvider {

    private fun getDefaultPlugins() = listOf(
        SessionReplayLocator.sessionDataControllerHost
    )

    override fun filterLazyDataProviders(plugins: List<Any?>): List<FeatureSessionLazyDataProvider> =
        plugins
            .filterIsInstance<FeatureSessionLazyDataProvider>()

    /**
     * Controllers from passed-in hosts come first; the default host's controller is always
     * appended, even for an empty list.
     */
    override fun collectSessionDataControllers(plugins: List<Any?>): List<FeatureSessionDataController> =
        (
                plugins
                    .filterIsInstance<FeatureSessionDataControllerHost>()
                    .map { it.sessionDataController } +

                        getDefaultPlugins().map { it.sessionDataController }
                )
}
