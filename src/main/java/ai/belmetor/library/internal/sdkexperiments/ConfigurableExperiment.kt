package ai.belmetor.library.internal.sdkexperiments

import org.json.JSONObject

/**
 * An experiment that takes its settings from the features response.
 */
interface ConfigurableExperiment {
    fun applyConfigs(configs: JSONObject)
}
