/*
 * Copies the "feature_flags" section of a features response into the configs provider, then acts
 * on the stored flags according to the new mode. Mode 0 asks the manager to clear every flag; any
 * other mode trims the store to the new limit.
 */
package ai.belmetor.library.featuresflags.configs

import ai.belmetor.library.featuresflags.managers.FeatureFlagsManager
import org.json.JSONObject

internal class FeatureFlagsConfigsHandlerImpl(
    private val featureFlagsConfigsProvider: FeatureFlagsConfigsProvider,
    private val featureFlagsManager: FeatureFlagsManager
) : FeatureFlagConfigs {

    override fun parseConfigs(featuresResponse: JSONObject) {

        // Null when the response has no "feature_flags" object; each setting below then takes its
        // default, e.g. an empty response gives mode 2, limit 200, char limit 70.
        val featureFlags = featuresResponse.optJSONObject("feature_flags")

        featureFlagsConfigsProvider.apply {

            val defaultMode = 2
            mode = featureFlags?.optInt("mode", defaultMode) ?: defaultMode

            val defaultLimit = 200 // default is 200 local store limit
            storeLimit = featureFlags?.optInt("limit", defaultLimit) ?: defaultLimit

            val defaultCharLimit = 70 // the default is 70 char limit
            charLimit = featureFlags?.optInt("char_limit", defaultCharLimit) ?: defaultCharLimit
        }

        // Reads mode back from the provider after the writes above, so the branch follows the
        // value just stored.
        when (featureFlagsConfigsProvider.mode) {
            // mode 0 means feature flags are disabled
            0 -> featureFlagsManager.clearAll()
            else -> featureFlagsManager.trimStore()
        }
    }
}
