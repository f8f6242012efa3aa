package ai.belmetor.library.diagnostics.sdkEvents.cache

import ai.belmetor.library.diagnostics.diagnostics_db.DiagnosticsDbManager
import ai.belmetor.library.diagnostics.sdkEvents.models.SdkEventModel
import org.json.JSONArray

/**
 * SDK event counts in the diagnostics database's sdk_events table, one row per event key.
 */
class SdkEventsCache(private val database: () -> DiagnosticsDbManager) {

    /**
     * Adds [count] to the stored count of [key], creating the row when it is missing.
     */
    fun addEventCount(key: String, count: Int) {
        database().execSql(
            "INSERT INTO sdk_events (event_key, event_count) VALUES (?, ?) " +
                "ON CONFLICT(event_key) DO UPDATE SET event_count = event_count + excluded.event_count",
            arrayOf(key, count),
        )
    }

    /**
     * Takes the counts of [events] (the "key" and "count" objects sent) off the stored counts.
     */
    fun removeEventCounts(events: JSONArray) {
        for (i in 0 until events.length()) {
            val event = events.getJSONObject(i)
            database().execSql(
                "UPDATE sdk_events SET event_count = event_count - ? WHERE event_key = ?",
                arrayOf(event.getInt("count"), event.getString("key")),
            )
        }
    }

    fun getAllEvents(): List<SdkEventModel> {
        val events = mutableListOf<SdkEventModel>()
        database().query("sdk_events", null, null, null, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                events.add(
                    SdkEventModel(
                        cursor.getString(cursor.getColumnIndexOrThrow("event_key")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("event_count")),
                    ),
                )
            }
        }
        return events
    }
}
