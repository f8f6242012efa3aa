package app.events2

import org.json.JSONObject

/**
 * The entries ConfigParser reads: {"name", "type" (str, bool, int, long or prop), optional "def"
 * default and optional "key" to store the value under}.
 */
object ConfigEntries {
    /**
     * An entry is valid when its default, if any, has the entry's type.
     */
    @JvmStatic
    fun isValid(entry: JSONObject): Boolean =
        !entry.has("def") || readValue("def", entry.optString("type"), entry) != null

    @JvmStatic
    fun readValue(key: String, type: String, entry: JSONObject): Any? {
        val raw = entry.opt(key) ?: return null
        return when (type) {
            "int" -> (raw as? Number)?.toInt() ?: raw.toString().toIntOrNull()
            "long" -> (raw as? Number)?.toLong() ?: raw.toString().toLongOrNull()
            "bool" -> raw as? Boolean ?: raw.toString().toBooleanStrictOrNull()
            "str", "prop" -> raw as? String
            else -> null
        }
    }

    /**
     * Stores value in target under the entry's "key", else under name (or alias when given); a
     * null value is stored as JSON null so the entry still shows.
     */
    @JvmStatic
    fun putValue(name: String, value: Any?, type: String, alias: String?, entry: JSONObject, target: JSONObject) {
        target.put(entry.optString("key", alias ?: name), value ?: JSONObject.NULL)
    }
}
