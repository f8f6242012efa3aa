package ai.belmetor.library.core.plugin

import ai.belmetor.library.internal.dataretention.RetentionRule
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController
import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's plugins, in the order they were registered; the lifecycle calls reach them in that
 * order.
 */
object PluginRegistry {
    private val plugins = CopyOnWriteArrayList<Plugin>()

    @JvmStatic
    fun registerPlugin(plugin: Plugin) {
        plugins.addIfAbsent(plugin)
    }

    @JvmStatic
    fun getPlugins(): List<Plugin> = plugins

    @JvmStatic
    fun initPlugins(context: Context) = plugins.forEach { it.init(context) }

    @JvmStatic
    fun startPlugins(context: Context) = plugins.forEach { it.start(context) }

    @JvmStatic
    fun stopPlugins() = plugins.forEach { it.stop() }

    @JvmStatic
    fun wakePlugins() = plugins.forEach { it.wake() }

    @JvmStatic
    fun sleepPlugins() = plugins.forEach { it.sleep() }

    @JvmStatic
    fun <T> getXPlugin(pluginClass: Class<T>): T? =
        plugins.firstOrNull { pluginClass.isInstance(it) }?.let { pluginClass.cast(it) }

    /**
     * The retention rules the plugins add to the user data rule; no plugin declares one.
     */
    @JvmStatic
    fun getRetentionRules(): List<RetentionRule> = emptyList()

    @JvmStatic
    internal fun getFeaturesSessionDataControllers(): List<FeatureSessionDataController> =
        SessionDataControllerPlugins.collectSessionDataControllers(plugins)
}
