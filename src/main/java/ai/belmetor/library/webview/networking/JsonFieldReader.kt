/*
 * Reads typed values out of an org.json object for the network-log mapper, returning null when the
 * key is missing or holds JSON null, so callers can tell an absent field from 0, false or an empty
 * string. The public readers only delegate to private helpers of the same shape.
 */
package ai.belmetor.library.webview.networking

import org.json.JSONObject

internal object JsonFieldReader {

    fun readStringMap(obj: JSONObject): Map<String, String> = toStringMap(obj)

    fun readBoolean(obj: JSONObject, key: String): Boolean? = findBoolean(obj, key)

    fun readInt(obj: JSONObject, key: String): Int? = findInt(obj, key)

    fun readLong(obj: JSONObject, key: String): Long? = findLong(obj, key)

    fun readString(obj: JSONObject, key: String): String? = findString(obj, key)

    private fun toStringMap(obj: JSONObject): Map<String, String> = obj.keys().asSequence()
        .associateWith { obj.optString(it, "") }

    private fun findBoolean(obj: JSONObject, key: String): Boolean? = when {
        obj.has(key) && !obj.isNull(key) -> obj.optBoolean(key)
        else -> null
    }

    /**
     * A present value of another type is coerced by optInt rather than rejected: "42" gives 42 and
     * "abc" gives 0, never null.
     */
    private fun findInt(obj: JSONObject, key: String): Int? = when {
        obj.has(key) && !obj.isNull(key) -> obj.optInt(key)
        else -> null
    }

    private fun findLong(obj: JSONObject, key: String): Long? = when {
        obj.has(key) && !obj.isNull(key) -> obj.optLong(key)
        else -> null
    }

    private fun findString(obj: JSONObject, key: String): String? = when {
        obj.has(key) && !obj.isNull(key) -> obj.optString(key)
        else -> null
    }
}
