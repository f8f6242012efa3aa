/*
 * Creates the NDK crash plugin by reflection from its class name; throws when that class or its
 * no-argument constructor is missing.
 */
package ai.belmetor.crash

import ai.belmetor.library.core.plugin.Plugin

internal object NdkCrashPluginLoader {
    fun loadNdkPlugin(): Plugin {
        val pluginClass = Class.forName("ai.belmetor.ndkcrash.NDKCrashPlugin")
        val constructor = pluginClass.getConstructor()
        return constructor.newInstance() as Plugin
    }
}
