/*
 * Typed getters that share one reflective read of a system property, where an empty value counts
 * as unset.
 */
package app.events2

/**
 * Reads Android system properties (android.os.SystemProperties); an unset or unreadable property
 * gives the default.
 */
object PropertyReader {
    /**
     * A failed reflective call gives null, and so does an empty result, so every getter falls back
     * to its default in both cases.
     */
    private fun read(name: String): String? = runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, name) as String?
    }.getOrNull()?.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun getString(name: String, def: String?): String? = read(name) ?: def

    /**
     * A value that is not a whole number, for example "abc" or "1.5", gives def.
     */
    @JvmStatic
    fun getInt(name: String, def: Int): Int = read(name)?.toIntOrNull() ?: def

    @JvmStatic
    fun getLong(name: String, def: Long): Long = read(name)?.toLongOrNull() ?: def

    /**
     * Case is ignored: "ON" and "Yes" give true, "Off" gives false, and anything else, such as
     * "2", gives def.
     */
    @JvmStatic
    fun getBoolean(name: String, def: Boolean): Boolean = when (read(name)?.lowercase()) {
        "1", "y", "yes", "on", "true" -> true
        "0", "n", "no", "off", "false" -> false
        else -> def
    }
}
