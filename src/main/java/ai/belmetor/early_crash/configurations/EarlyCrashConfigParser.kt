/*
 * Reads the early capture switch from a configuration JSON string and stores it through the
 * configuration provider.
 */
package ai.belmetor.early_crash.configurations

import ai.belmetor.commons.configurations.ConfigurationsCallback
import ai.belmetor.commons.logging.runOrReportError

import org.json.JSONObject

internal class EarlyCrashConfigParser(private val configProvider: ConfigurationProvider) : ConfigurationsCallback {

    override fun reset() {
        // no-op
    }

    override fun parseConfigurations(configs: String?) {
        runCatching {
            // A null string leaves the stored flag as it was; an object without the key stores
            // false, and malformed JSON is caught and reported, not thrown.
            configs?.let {
                JSONObject(configs).optBoolean(CAPTURE_EARLY_CRASHES, false).also {
                    configProvider.setEarlyCaptureEnabled(it)
                }
            }
        }.runOrReportError("Error while parsing early crashes config")
    }

    companion object {
        private const val CAPTURE_EARLY_CRASHES = "an_crash_early_capture"
    }
}
