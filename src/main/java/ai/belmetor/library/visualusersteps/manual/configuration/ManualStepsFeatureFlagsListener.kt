/*
 * Copies the manual_screenshot flag from a features response into the toggle, so a response
 * without that key writes false.
 */
package ai.belmetor.library.visualusersteps.manual.configuration

import ai.belmetor.library.featuresflags.configs.FeatureFlagConfigs
import org.json.JSONObject

class ManualStepsFeatureFlagsListener(private val configurationProvider: VisualUserStepsToggle) :
    FeatureFlagConfigs {
    override fun parseConfigs(featuresResponse: JSONObject) {
        val enabled = featuresResponse.optBoolean("manual_screenshot", false)
        configurationProvider.enabled = enabled
    }
}
