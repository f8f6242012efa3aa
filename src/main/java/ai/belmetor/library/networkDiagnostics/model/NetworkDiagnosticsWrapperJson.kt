/*
 * Serializes a NetworkDiagnosticsWrapper by nesting each day's JSON under today and
 * last_active_day, and parses it back through fromJson.
 */
package ai.belmetor.library.networkDiagnostics.model

import org.json.JSONException
import org.json.JSONObject

internal fun NetworkDiagnosticsWrapper.toJson(): String {
    // run returns the last put, which is this same JSONObject, so toString sees both entries.
    return JSONObject().run {
        put("today", JSONObject(today.toJson()))
        put("last_active_day", JSONObject(yesterday.toJson()))
    }.toString()
}

internal fun String.toNetworkDiagnosticsWrapper(): NetworkDiagnosticsWrapper {
    return try {
        JSONObject(this).run {
            val today = getJSONObject("today").toString().fromJson()
            val lastActiveDay = getJSONObject("last_active_day").toString().fromJson()
            NetworkDiagnosticsWrapper(today = today, yesterday = lastActiveDay)
        }
    } catch (_: JSONException) {
        // A missing nested object or non-JSON text resets both days; bad fields inside one nested
        // object reset only that day, within fromJson.
        NetworkDiagnosticsWrapper(
            today = NetworkDiagnostics(),
            yesterday = NetworkDiagnostics()
        )
    }
}
