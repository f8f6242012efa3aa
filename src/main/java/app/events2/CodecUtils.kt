package app.events2

/**
 * Reads the switches of the remote configuration.
 */
object CodecUtils {
    /**
     * "true", "1", "on" and "enabled", in any case, switch a feature on; anything else, null too,
     * leaves it off.
     */
    @JvmStatic
    fun isEnabled(value: String?): Boolean = value?.trim()?.lowercase() in setOf("true", "1", "on", "enabled")

    @JvmStatic
    fun find(properties: List<KeyValuePair>?, name: String): KeyValuePair? = properties?.firstOrNull { it.key == name }
}
