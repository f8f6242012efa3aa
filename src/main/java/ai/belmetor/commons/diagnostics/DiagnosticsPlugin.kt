package ai.belmetor.commons.diagnostics

import ai.belmetor.commons.PluginLifecycle
import ai.belmetor.commons.diagnostics.di.DiagnosticsLocator
import ai.belmetor.commons.logging.runOrReportError
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import org.json.JSONObject

/**
 * Applies the fetched features to the diagnostics switch; a response without the key leaves it
 * as it was.
 */
internal class DiagnosticsPlugin : PluginLifecycle {
    override fun onCoreEvent(event: IBGSdkCoreEvent) {
        if (event !is IBGSdkCoreEvent.FeaturesFetched) return
        runCatching {
            val key = DiagnosticsConfig.INSTANCE.crashDiagnosticsAvailable.first as String
            JSONObject(event.response).takeIf { it.has(key) }?.let {
                DiagnosticsLocator.getConfigProvider().isEnabled = it.getBoolean(key)
            }
        }.runOrReportError("Error while parsing diagnostics configurations")
    }
}
