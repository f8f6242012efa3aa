// Stand-in for the payments library's JSON helpers (not served as a jar).
package json

import org.json.JSONObject

object JsonUtils {
    /** The string at [key]; null when absent, JSON null, empty or the text "null". */
    @JvmStatic
    fun getStringOrNull(json: JSONObject?, key: String): String? =
        json?.optString(key)?.takeUnless { it.isEmpty() || it == "null" }
}
