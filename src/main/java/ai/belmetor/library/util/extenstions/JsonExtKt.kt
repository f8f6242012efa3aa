@file:JvmName("JsonExtKt")

package ai.belmetor.library.util.extenstions

import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshotHelper
import ai.belmetor.library.util.BelmetorSDKLogger
import org.json.JSONArray
import org.json.JSONObject

internal val List<String>.toJsonArray: JSONArray
    get() = JSONArray(this)

/**
 * Both a missing key and an empty string value come back as null.
 */
internal fun JSONObject.optNullableString(key: String): String? =
    optString(key)
        .takeIf { it.isNotEmpty() }

/**
 * Null only when both sides are null. Otherwise a new array holds this side's elements, then the
 * other's, so a single null side yields a copy of the other.
 */
internal operator fun JSONArray?.plus(other: JSONArray?): JSONArray? {
    return if (this == null && other == null) {
        null
    } else {
        JSONArray().apply {
            this += this@plus
            this += other
        }
    }
}

/**
 * A null argument adds nothing. Elements are appended in order and duplicates are kept.
 */
internal operator fun JSONArray.plusAssign(other: JSONArray?) {
    other?.let {
        val length = it.length()
        for (i in 0..<length) {
            this.put(it[i])
        }
    }
}

/**
 * Converts this map to JsonObject. It will throw if there is any key value that isn't supported by
 * [JSONObject.put].
 */
internal fun Map<String, Any?>.toJsonObject() =
    JSONObject().apply { this@toJsonObject.forEach { put(it.key, it.value) } }

/**
 * Converts this nullable map to a JSON-formatted string.
 *
 * @param errorMessage The message to use when an exception occurs.
 * @return A JSON string representation of this map, or null if the map is null or can't be converted.
 */
internal fun Map<String, Any?>?.toJsonString(errorMessage: String) = try {
    // A null map returns null without logging. Only conversion failures are logged.
    this?.toJsonObject()?.toString()
} catch (e: Exception) {
    BelmetorSDKLogger.w(
        "BELMETOR-Core",
        "$errorMessage: ${e.message}"
    )
    null
}

/**
 * Converts this JSONObject to a Map<String, Any>.
 */
internal fun JSONObject.toMap(): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()
    val iterator = this.keys()
    while (iterator.hasNext()) {
        val key = iterator.next()
        // Values are copied as stored. Nested JSONObject and JSONArray values stay unconverted,
        // and JSON null stays as JSONObject.NULL rather than Kotlin null.
        map[key] = this[key]
    }
    return map
}

/**
 * Parses this string with [NetworkLogSnapshotHelper] and converts the result to Map<String, Any>.
 * Logs a failure when a non-null string can't be parsed.
 *
 * @param fieldName field name for debugging logs.
 */
internal fun String?.toMapOrNull(fieldName: String): Map<String, Any?>? = this
    ?.let { with(NetworkLogSnapshotHelper) { it.toJsonObjectOrNull() } }
    ?.toMap()
    ?: this?.let {
        // Reached only for a non-null string that failed to parse. A null receiver skips this
        // block, so it returns null silently.
        BelmetorSDKLogger.i("BELMETOR-Core", "Failed to parse $fieldName")
        null
    }

/**
 * Converts a `JSONArray` to a set of strings.
 *
 * @return A set containing all the strings from the JSONArray.
 */
internal fun JSONArray.toMutableStringSet() =
    buildSet { repeat(this@toMutableStringSet.length()) { add(this@toMutableStringSet.getString(it)) } }.toMutableSet()

/**
 * Parses this string as a JSON object, or null when it is null or not a JSON object.
 */
internal fun String?.toJsonObject(): JSONObject? =
    this?.let { runCatching { JSONObject(it) }.getOrNull() }
