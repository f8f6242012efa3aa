/*
 * Converts feature flags between the model, org.json objects and display strings. A flag becomes a
 * key/value object. An array of such objects becomes either a list of readable lines or one flat
 * key-to-value object. A cursor's rows become a map from session serial to the parsed flag array.
 */
package ai.belmetor.library.featuresflags.mappers

import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag
import ai.belmetor.library.internal.storage.cache.dbv2.IBGCursor
import ai.belmetor.library.util.extenstions.getLong
import ai.belmetor.library.util.extenstions.getString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal fun BelmetorFeatureFlag.asJsonObject(): JSONObject {
    return JSONObject().apply {
        put("key", key)
        put("value", value)
    }
}

/**
 * Builds one line per entry. For example, {key: "dark", value: "on"} gives "dark -> on", while an
 * empty or absent value gives just "dark".
 */
internal fun featuresFlagsAsExperiments(ffArray: JSONArray): List<String> {
    val experimentStrings = mutableListOf<String>()
    for (i in 0 until ffArray.length()) {
        ffArray.optJSONObject(i).apply {
            val value = optString("value")
            val experimentString = optString("key") + (
                    if (value.isEmpty()) {
                        ""
                    } else {
                        " -> " + optString(
                            "value"
                        )
                    }
                    )
            experimentStrings.add(experimentString)
        }
    }

    return experimentStrings
}

/**
 * A repeated key keeps the value of the last entry holding it. An absent value is stored as an
 * empty string, since optString defaults to "".
 */
internal fun featuresFlagsAsJson(ffArray: JSONArray): JSONObject {
    return JSONObject().apply {
        for (i in 0 until ffArray.length()) {
            val featureFlagObject = ffArray.optJSONObject(i)
            val key = featureFlagObject.optString("key")
            val value = featureFlagObject.optString("value")
            put(key, value)
        }
    }
}

/**
 * Serializes a wrapper object holding this array under the single key "expl".
 */
internal fun JSONArray.toExperimentsJsonString(): String {
    return JSONObject().apply { put("expl", this@toExperimentsJsonString) }.toString()
}

@Throws(JSONException::class)
internal fun IBGCursor.toSessionsFeaturesFlags(): Map<Long, JSONArray> = hashMapOf<Long, JSONArray>().apply {
    while (moveToNext()) {
        val sessionSerial = getLong("session_serial")
        val featuresFlagsArray = getString("features_flags_array")
        this[sessionSerial] = JSONArray(featuresFlagsArray)
    }
    close()
}
