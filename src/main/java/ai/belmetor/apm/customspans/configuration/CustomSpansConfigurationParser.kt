/*
 * Applies the custom_spans section of a JSON configuration to a custom spans configuration. A
 * missing key resets the limits; a disabled section stores enabled as false and resets the limits;
 * an enabled one stores each limit, using its default when absent. Any exception is caught and
 * logged as a warning.
 */
package ai.belmetor.apm.customspans.configuration

import ai.belmetor.apm.logger.APMLogger

import org.json.JSONObject

internal class CustomSpansConfigurationParser(private val configurationProvider: CustomSpansConfiguration) {

    fun parseConfiguration(jsonObject: JSONObject?) {
        runCatching {
            // A null object changes nothing, unlike an object lacking the key, which resets.
            jsonObject?.let {
                if (it.has(CUSTOM_SPANS_KEY)) {
                    parseCustomSpans(it)
                } else {
                    handleNullConfiguration()
                }
            }
            jsonObject
        }.onFailure {
            APMLogger.logSDKWarning("Can't parse custom spans configurations")
        }
    }

    fun resetConfiguration() = configurationProvider.reset()

    private fun handleNullConfiguration() {
        APMLogger.logSDKWarning("Can't parse custom spans configurations, object is null")
        resetConfiguration()
    }

    private fun parseCustomSpans(jsonObject: JSONObject) {
        // If custom_spans is present but not a JSON object, optJSONObject yields null and nothing
        // changes, not even a reset.
        jsonObject.optJSONObject(CUSTOM_SPANS_KEY)?.let { obj ->
            val featureEnabled = obj.optBoolean(ENABLED, true)
            // An empty section counts as enabled, since enabled defaults to true, and then stores
            // limits 100, 1000 and 150.
            configurationProvider.setEnabled(featureEnabled)

            if (!featureEnabled) {
                resetConfiguration()
                return@let
            }
            applyLimits(obj)
        }
    }

    private fun applyLimits(jsonObject: JSONObject) {
        configurationProvider.setMaxCount(jsonObject.optInt(LIMIT_PER_REQUEST, 100))
        configurationProvider.setStoreLimit(jsonObject.optInt(STORE_LIMIT, 1000))
        configurationProvider.setNameLengthLimit(jsonObject.optInt(NAME_LENGTH_LIMIT, 150))
    }

    companion object {
        private const val CUSTOM_SPANS_KEY = "custom_spans"
        private const val ENABLED = "enabled"
        private const val LIMIT_PER_REQUEST = "limit_per_request"
        private const val STORE_LIMIT = "store_limit"
        private const val NAME_LENGTH_LIMIT = "name_length_limit"
    }
}
