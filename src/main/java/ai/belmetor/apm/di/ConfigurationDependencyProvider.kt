package ai.belmetor.apm.di

import ai.belmetor.apm.appflow.di.AppFlowDependencies
import ai.belmetor.apm.compose.compose_spans.ComposeSpansHolder
import ai.belmetor.apm.configuration.ConfigurationProvider
import org.json.JSONObject

/**
 * Every feature's configuration handler, in the order they take the "apm" object: web views, app
 * flows, compose spans. A handler that can't be built yet is null. Built anew on each call.
 */
class ConfigurationDependencyProvider : DependencyProvider<Array<ConfigurationProvider<JSONObject?>?>> {
    override fun invoke(): Array<ConfigurationProvider<JSONObject?>?> = arrayOf(
        ServiceLocator.createWebViewConfigurationHandler(),
        AppFlowDependencies.getAppFlowConfigurationProvider(),
        ComposeSpansHolder.configurationHolder,
    )
}
