package app.events2

import android.content.Context

/**
 * Builds the SDK's plugins for [holder], keyed by class.
 */
class ModuleInitializer(
    private val holder: LazyHolder,
    private val context: Context,
) : () -> Map<Class<*>, NsdPlugin> {
    override fun invoke(): Map<Class<*>, NsdPlugin> =
        mapOf(DeviceInfoPlugin::class.java to DeviceInfoPlugin(context))
}
