package ai.belmetor.early_crash.model

import ai.belmetor.library.map.Mapper
import org.json.JSONArray
import org.json.JSONObject

/**
 * An early crash as the crash endpoint takes it: the error as "title", its threads, the console
 * log, the state and the crash time.
 */
internal class EarlyCrashReportMapper : Mapper<EarlyCrashReport, JSONObject> {
    override fun map(from: EarlyCrashReport): JSONObject {
        val data = JSONObject(from.data)
        return JSONObject()
            .put("title", data.optJSONObject("error") ?: JSONObject())
            .put("threads_details", (data.optJSONArray("threads") ?: JSONArray()).toString())
            .put("console_log", from.console)
            .put("state", from.state.toJson())
            .put("reported_at", from.timestamp)
            .put("early_crash", true)
    }
}
