package ai.belmetor.apm.util

/**
 * The class names APM reports: the fully qualified name, e.g. "com.example.MainActivity".
 */
object ClassNameUtils {
    @JvmStatic
    fun getClassName(clazz: Class<*>): String = clazz.name
}

internal val Class<*>.classNameForUiTrace: String
    get() = ClassNameUtils.getClassName(this)
