/*
 * Reads the compose spans section of a JSON configuration and writes its values into a
 * ComposeConfigurationProvider, which holds them. parse guards against a null object and catches
 * any failure while reading. parseComposables then chooses between resetting the provider and
 * applying the enabled flag plus the general settings. Resetting is delegated to the provider, so
 * a reset here clears the provider's stored values.
 */
package ai.belmetor.apm.compose.compose_spans.configuration

import ai.belmetor.apm.configuration.ConfigurationProvider
import ai.belmetor.apm.logger.APMLogger
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage

import org.json.JSONObject

internal class ComposeSpansConfigurationHandler(
    composeConfigurationProvider: ComposeConfigurationProvider,
) : ConfigurationProvider<JSONObject?> {

    private val composeConfigurationProvider: ComposeConfigurationProvider =
        composeConfigurationProvider

    /**
     * Used when the "composables" key is absent, so that values stored from an earlier
     * configuration do not persist.
     */
    private fun reportMissingConfiguration() {
        APMLogger.logSDKProtected("Can't parse compose spans configurations, object is null.")
        reset()
    }

    /**
     * A null object is ignored and does not reset, so the previous values stay. Any exception
     * while parsing is caught, reported and logged, and never reaches the caller; values set
     * before the failure remain.
     */
    override fun parse(parsableObject: JSONObject?) {
        if (parsableObject != null) {
            runCatching {
                parseComposables(parsableObject)
            }.onFailure { error ->
                val message = constructErrorMessage(null, error)
                InstabugCore.reportError(error, message)
                BelmetorSDKLogger.e("BELMETOR-Core", message, error)
            }
        }
    }

    /**
     * Each missing key falls back to the same default the provider declares: layout enabled true,
     * screen loading false, request limit 200, store limit 1000.
     */
    private fun applyGeneralSettings(parsableObject: JSONObject) {
        composeConfigurationProvider.setComposeLayoutBeEnabled(
            parsableObject.optBoolean(
                "custom_ibg_compose_layout_enabled",
                true
            )
        )
        composeConfigurationProvider.setScreenLoadingEnabled(
            parsableObject.optBoolean(
                "screen_loading_enabled",
                false
            )
        )

        composeConfigurationProvider.setRequestLimit(
            parsableObject.optInt("limit_per_request", 200)
        )
        composeConfigurationProvider.setStoreLimit(parsableObject.optInt("store_limit", 1000))
    }

    private fun parseComposables(parsableObject: JSONObject) {
        // If the key is present but its value is not a JSON object, this returns early and leaves
        // the provider untouched, unlike a missing key, which resets.
        if (parsableObject.has("composables")) {
            val composablesObject = parsableObject.optJSONObject("composables") ?: return
            val isEnabled = composablesObject.optBoolean("enabled", false)
            composeConfigurationProvider.setFeatureEnabled(isEnabled)

            // A disabled feature clears all stored settings instead of applying the general
            // settings.
            if (!isEnabled) {
                reset()
                return
            }

            applyGeneralSettings(composablesObject)
        } else {
            reportMissingConfiguration()
        }
    }

    override fun reset() {
        composeConfigurationProvider.reset()
    }
}
