/*
 * Decides debug mode by comparing the app's package name with two system properties read through
 * an injected provider. The secondary constructor supplies the reflective provider.
 */
package ai.belmetor.library.util.debug

import android.content.Context

internal class DebugUtilsImpl(
    private val context: Context?,
    private val systemPropertyProvider: SystemPropertyProvider
) : DebugUtils {

    constructor(context: Context?) : this(
        context,
        ReflectiveSystemPropertyProvider()
    )

    companion object Constants {
        const val DEBUG_PROPERTY = "debug.belmetor.app"
        const val DEBUG_PROPERTY_LEGACY = "debug.instabug.apm.app"
    }

    override fun isInDebugMode(): Boolean {
        val packageName: String =
            if (context != null) context.applicationContext.packageName else ""
        val belmetorDebugProp =
            systemPropertyProvider.getProperty(DEBUG_PROPERTY)
        val instabugDebugPropLegacy = systemPropertyProvider.getProperty(
            DEBUG_PROPERTY_LEGACY
        )
        // Without a context the package name is empty and the result is false. Otherwise a match
        // with either property is enough.
        return packageName.isNotEmpty() && (packageName == belmetorDebugProp || packageName == instabugDebugPropLegacy)
    }
}
