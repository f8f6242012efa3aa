/*
 * Holds the app-flow limits from the features response in volatile fields, so a parse on one
 * thread is visible to readers on others. Reads between two fields of one parse may still mix old
 * and new values.
 */
package ai.belmetor.apm.appflow.configuration

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.configuration.ConfigurationProvider
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Reads "app_flows" of the features response's "apm" object: "enabled" (off),
 * "duration_threshold_ms" (0), "request_limit" (200), "store_limit" (1000), "max_attributes" (5).
 */
class AppFlowConfigurationsImpl(
    private val apmConfigurationProvider: ApmConfigurationProvider,
) : AppFlowConfigurations, ConfigurationProvider<JSONObject?> {

    @Volatile private var featureAvailable = false
    @Volatile private var durationThresholdMs = 0L
    @Volatile private var requestLimit = DEFAULT_REQUEST_LIMIT
    @Volatile private var storeLimit = DEFAULT_STORE_LIMIT
    @Volatile private var attributesLimit = DEFAULT_MAX_ATTRIBUTES

    /**
     * Checked on every read, so turning APM off disables flows without a new parse.
     */
    override val enabled: Boolean
        get() = featureAvailable && apmConfigurationProvider.isApmEnabled()

    /**
     * The threshold is stored in milliseconds and returned in microseconds, so 250 becomes 250000.
     */
    override fun flowDurationThreshold(): Long = TimeUnit.MILLISECONDS.toMicros(durationThresholdMs)

    override fun flowsRequestLimit(): Int = requestLimit

    override fun flowsStoreLimit(): Int = storeLimit

    override fun maxAttributes(): Int = attributesLimit

    /**
     * Each missing key falls back to its own default independently, and values are stored as given
     * with no bounds applied.
     */
    override fun parse(parsableObject: JSONObject?) {
        // A null object or one without "app_flows" resets everything, so flows turn off instead of
        // keeping the values of an earlier response.
        val flows = parsableObject?.optJSONObject("app_flows") ?: return reset()
        featureAvailable = flows.optBoolean("enabled", false)
        durationThresholdMs = flows.optLong("duration_threshold_ms", 0)
        requestLimit = flows.optInt("request_limit", DEFAULT_REQUEST_LIMIT)
        storeLimit = flows.optInt("store_limit", DEFAULT_STORE_LIMIT)
        attributesLimit = flows.optInt("max_attributes", DEFAULT_MAX_ATTRIBUTES)
    }

    /**
     * Sets the same defaults that parse uses for missing keys.
     */
    override fun reset() {
        featureAvailable = false
        durationThresholdMs = 0
        requestLimit = DEFAULT_REQUEST_LIMIT
        storeLimit = DEFAULT_STORE_LIMIT
        attributesLimit = DEFAULT_MAX_ATTRIBUTES
    }

    private companion object {
        const val DEFAULT_REQUEST_LIMIT = 200
        const val DEFAULT_STORE_LIMIT = 1000
        const val DEFAULT_MAX_ATTRIBUTES = 5
    }
}
