/*
 * Reads the "apm" object of the features response into the configuration provider, copies the two
 * network keys into the network interception configuration when one is given, then lets each
 * feature handler parse the object, or reset when there is none. Missing objects are replaced by
 * empty ones, so every absent key falls back to the default passed to its opt call. The provider's
 * state is logged last, after every setter has run.
 */
package ai.belmetor.apm.configuration

import ai.belmetor.apm.ApmConfigurationLogger
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.networkinterception.configuration.NetworkInterceptionConfiguration
import org.json.JSONObject

/**
 * Sets the APM feature flags and limits from the "apm" object of the features response, then hands
 * the object to every feature's own configuration handler. Keys, with what an absent key means:
 * "enabled" (off); "ui": {"enabled", "custom_ui_traces", "tolerance_ms" (0),
 * "screen_loading": {"enabled"}, "end_screen_loading": {"enabled"}, "screen_rendering": {"enabled"}}
 * (all off); "launches": {"cold", "warm", "hot", "end_app_launch"} (all off), "limit" (100);
 * "network": {"enabled", "spans", "keyword_sanitization", "graphql"} (off, off, on, on);
 * "fragments": {"enabled"} (off); "sessions": {"store_limit"} (100).
 */
class ConfigurationSettingsImpl(
    private val configurationProvider: ApmConfigurationProvider,
    private val networkInterceptionConfiguration: NetworkInterceptionConfiguration?,
    sessionFillersProvider: DependencyProvider<*>,
    private val featureConfigurationsProvider: DependencyProvider<Array<ConfigurationProvider<JSONObject?>?>>,
    private val configurationLogger: ApmConfigurationLogger,
) : ConfigurationSettings {

    override fun applyConfiguration(apmConfiguration: JSONObject?) {
        // A null object becomes empty, so every opt call below returns its default: each
        // availability flag is set false and the limits fall back to 100.
        val apm = apmConfiguration ?: JSONObject()
        val ui = apm.optJSONObject("ui") ?: JSONObject()
        val launches = apm.optJSONObject("launches") ?: JSONObject()
        val network = apm.optJSONObject("network") ?: JSONObject()
        configurationProvider.apply {
            setApmFeatureAvailable(apm.optBoolean("enabled", false))
            setAutoUiTraceFeatureAvailable(ui.optBoolean("enabled", false))
            setCustomUiTraceFeatureAvailable(ui.optBoolean("custom_ui_traces", false))
            setToleranceValue(ui.optLong("tolerance_ms", 0))
            setScreenLoadingFeatureAvailable(ui.isFeatureEnabled("screen_loading"))
            setEndScreenLoadingFeatureEnabled(ui.isFeatureEnabled("end_screen_loading"))
            setScreenRenderingFeatureAvailable(ui.isFeatureEnabled("screen_rendering"))
            setColdAppLaunchFeatureAvailable(launches.optBoolean("cold", false))
            setWarmAppLaunchFeatureAvailable(launches.optBoolean("warm", false))
            setHotAppLaunchFeatureAvailable(launches.optBoolean("hot", false))
            setEndAppLaunchFeatureAvailable(launches.optBoolean("end_app_launch", false))
            // Example: {"launches": {"cold": true}} makes cold launches available, the other
            // launch types unavailable, and sets the launch limit to 100.
            setLaunchLimit(launches.optLong("limit", DEFAULT_LIMIT.toLong()))
            setNetworkFeatureAvailable(network.optBoolean("enabled", false))
            setNetworkSpansEnabled(network.optBoolean("spans", false))
            setNetworkKeywordSanitizationEnabled(network.optBoolean("keyword_sanitization", true))
            setGraphQlEnabled(network.optBoolean("graphql", true))
            setFragmentSpansFeatureAvailable(apm.isFeatureEnabled("fragments"))
            // A missing "sessions" object and a missing "store_limit" key both end at 100.
            setSessionStoreLimit(apm.optJSONObject("sessions")?.optInt("store_limit", DEFAULT_LIMIT) ?: DEFAULT_LIMIT)
        }
        // Reads the same keys with the same defaults as the provider setters above, so both copies
        // agree after each apply.
        networkInterceptionConfiguration?.apply {
            networkSpansFeatureEnabled = network.optBoolean("spans", false)
            keywordSanitizationFeatureEnabled = network.optBoolean("keyword_sanitization", true)
        }
        // Handlers get the original object, not the empty fallback; a null response makes each
        // handler reset to its defaults, and null handlers are skipped.
        featureConfigurationsProvider().forEach { handler ->
            if (apmConfiguration != null) handler?.parse(apmConfiguration) else handler?.reset()
        }
        configurationLogger.logConfiguration(configurationProvider)
    }

    /**
     * Example: {"screen_loading": {"enabled": true}} gives true, while {"screen_loading": true}
     * gives false because the value is not an object.
     */
    private fun JSONObject.isFeatureEnabled(key: String): Boolean =
        optJSONObject(key)?.optBoolean("enabled", false) ?: false

    private companion object {
        const val DEFAULT_LIMIT = 100
    }
}
