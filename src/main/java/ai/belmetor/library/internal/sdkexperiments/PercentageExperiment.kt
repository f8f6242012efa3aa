/*
 * Turns a remote percentage into a persisted on/off decision and maps that decision to a value
 * through the factory.
 */
package ai.belmetor.library.internal.sdkexperiments

import ai.belmetor.library.internal.sharedpreferences.corePercentagePref
import ai.belmetor.library.percentagefeatures.resolvePercentages
import org.json.JSONObject

internal abstract class PercentageExperiment<out T>(
    prefKey: String,
    private val configKey: String,
    private val factory: ExperimentFactory<T>,
) : Experiment<T> {
    private var expConfig by corePercentagePref(prefKey)

    override fun applyConfigs(configs: JSONObject) {
        // A missing or non-numeric key gives 0.0.
        val percentage = configs.optDouble(configKey, 0.0)
        // Reassigning the property runs the delegate's setter, which caches the adjusted feature
        // and writes it back to preferences.
        expConfig = expConfig?.also { it.resolvePercentages(percentage) }
    }

    /**
     * Even when enabled, a null enabled value falls back to the factory default.
     */
    override fun resolveValue(): T =
        if (expConfig?.isEnabled() == true) factory.enabledValue() ?: factory.defaultValue()
        else factory.defaultValue()
}
