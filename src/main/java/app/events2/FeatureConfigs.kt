package app.events2

import org.json.JSONArray
import org.json.JSONObject

/**
 * The features of the configuration the SDK currently runs with.
 */
object FeatureConfigs {
    @JvmStatic
    fun get(key: String): FeatureConfig? = ConfigRegistry.instance.configurations().firstOrNull()?.getFeature(key)

    @JvmStatic
    fun pairs(key: String): List<KeyValuePair>? = get(key)?.properties
}

object FeatureKeys {
    const val LOCATION = "location"
}

/**
 * True when the properties switch the feature on with an "enabled" entry.
 */
fun isFeatureEnabled(properties: List<KeyValuePair>?): Boolean = CodecUtils.isEnabled(CodecUtils.find(properties, "enabled")?.value)

/**
 * The value under key read as type: JSONObject and JSONArray are parsed from their text, String,
 * Boolean, Int and Long converted; null when absent or not of that type.
 */
fun <T> List<KeyValuePair>.findValue(key: String, type: Class<T>): T? {
    val text = CodecUtils.find(this, key)?.value ?: return null
    val value: Any? = runCatching {
        when (type) {
            JSONObject::class.java -> JSONObject(text)
            JSONArray::class.java -> JSONArray(text)
            java.lang.Boolean::class.java -> text.toBooleanStrictOrNull()
            java.lang.Integer::class.java -> text.toIntOrNull()
            java.lang.Long::class.java -> text.toLongOrNull()
            else -> text
        }
    }.getOrNull()
    return if (type.isInstance(value)) type.cast(value) else null
}
