/*
 * Applies server configuration to the provider and passes repro runtime mode maps to a delegate
 * unchanged. parseConfigurations reads the "crashes" object from the JSON text and, when that
 * object has an "rsa" key, stores its boolean as the screenshot availability. Null text or a
 * missing "crashes" object changes nothing, and parse failures are caught and reported rather than
 * thrown.
 */
package ai.belmetor.commons.configurations

import ai.belmetor.commons.logging.runOrReportError
import ai.belmetor.commons.preferences.SdkPreferences
import ai.belmetor.library.visualusersteps.ReproRuntimeConfigurationsHandler
import org.json.JSONObject

internal class RemoteConfigurationsHandler(
    private val configurationsProvider: ConfigurationsProvider,
    private val reproRuntimeStateHandlerDelegate: ReproRuntimeConfigurationsHandler,
) : ConfigurationsHandler, ReproRuntimeConfigurationsHandler {
    override fun handle(modesMap: Map<Int, Int>) {
        reproRuntimeStateHandlerDelegate.handle(modesMap)
    }

    override fun reset() {
    }
    override fun parseConfigurations(jsonString: String?) {
        runCatching {
            val configsJson = jsonString?.let { JSONObject(it).optJSONObject("crashes") }

            configsJson?.apply {
                applyReproScreenshotsConfig(this)
            }
        }.runOrReportError(
            message = "Error while parsing configurations",
        )
    }

    // Only overrides the stored availability when the "rsa" key is present
    private fun applyReproScreenshotsConfig(configsJson: JSONObject) {
        if (!configsJson.has("rsa")) return
        // The default is used only when the value is neither a boolean nor the text "true" or
        // "false".
        val resolved = configsJson.optBoolean("rsa", SdkPreferences.reproScreenshotsAvailableSpec().defaultValue)
        configurationsProvider.isReproScreenshotsAvailable = resolved
    }
}
