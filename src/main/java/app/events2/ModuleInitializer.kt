package app.events2

import android.content.Context
import app.state.ForegroundMonitor

/**
 * Builds the SDK's plugins for [holder], keyed by class.
 */
class ModuleInitializer(
    private val holder: LazyHolder,
    private val context: Context,
) : () -> Map<Class<*>, NsdPlugin> {
    override fun invoke(): Map<Class<*>, NsdPlugin> =
        mapOf(
            DeviceInfoPlugin::class.java to DeviceInfoPlugin(context),
            GestureCollector::class.java to GestureCollector(ForegroundMonitor.instance),
        )
}
