package ai.belmetor.apm.util.plugin

/**
 * Hands out the registered APM parts, in the registry's order, for the APM plugin to drive.
 */
internal object PluginManager {
    val plugins: List<ApmPlugin>
        get() = PluginRegistry.plugins
}
