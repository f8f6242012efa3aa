/*
 * Fans one configuration object out to every wrapped experiment, in list order.
 */
package ai.belmetor.library.internal.sdkexperiments

import org.json.JSONObject

internal class CompositeExperiment(
    private val experiments: List<ConfigurableExperiment>,
) : ConfigurableExperiment {
    override fun applyConfigs(configs: JSONObject) {
        experiments.forEach { it.applyConfigs(configs) }
    }
}
