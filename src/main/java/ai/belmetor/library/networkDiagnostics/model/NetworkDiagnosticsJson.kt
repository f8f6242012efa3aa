/*
 * Converts NetworkDiagnostics to and from a JSON string with the keys date (epoch milliseconds),
 * success_count and fail_count, and sums the two counts.
 */
package ai.belmetor.library.networkDiagnostics.model

import org.json.JSONException
import org.json.JSONObject
import java.util.Date

internal fun NetworkDiagnostics.toJson(): String {
    return JSONObject().apply {
        put("date", date.time)
        put("success_count", successCount)
        put("fail_count", failCount)
    }.toString()
}

internal fun String.fromJson(): NetworkDiagnostics {
    return try {
        JSONObject(this).run {
            NetworkDiagnostics(
                date = Date(getLong("date")),
                successCount = getInt("success_count"),
                failCount = getInt("fail_count")
            )
        }
    } catch (_: JSONException) {
        NetworkDiagnostics()
    }
}

internal val NetworkDiagnostics.totalCount: Int
    get() = successCount + failCount
