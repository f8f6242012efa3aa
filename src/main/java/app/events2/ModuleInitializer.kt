/*
 * Creates the SDK's plugin instances on each call, each stored under its own class so callers look
 * them up by type.
 */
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
        buildMap {
            put(DeviceInfoPlugin::class.java, DeviceInfoPlugin(context))
            put(GestureCollector::class.java, GestureCollector(ForegroundMonitor.instance))
            // The factory may return null; then there is no ForegroundEventCollector entry and a
            // lookup for it gets null.
            GestureTrackerFactory.create(context)?.let { put(ForegroundEventCollector::class.java, it) }
            put(TtsController::class.java, TtsController(context))
            put(ReloadCallback::class.java, ReloadCallback(DisplayMonitor(context)))
        }
}
