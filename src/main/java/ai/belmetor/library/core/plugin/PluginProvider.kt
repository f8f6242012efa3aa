package ai.belmetor.library.core.plugin

import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController
import ai.belmetor.library.sessionV3.providers.FeatureSessionLazyDataProvider

/**
 * Picks out of the plugins what the v3 sessions need from them.
 */
internal interface PluginProvider {
    fun filterLazyDataProviders(plugins: List<Any?>): List<FeatureSessionLazyDataProvider>

    fun collectSessionDataControllers(plugins: List<Any?>): List<FeatureSessionDataController>
}
