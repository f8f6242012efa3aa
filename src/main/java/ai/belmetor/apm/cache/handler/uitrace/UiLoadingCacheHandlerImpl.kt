/*
 * Stores screen loadings keyed by their UI trace id, with stages and attributes saved as JSON
 * objects of longs. insert writes a row and copies its row id into the entry. get rebuilds the
 * newest entry for a trace, and clearCache empties the table. Each method catches
 * RuntimeException, logs it and returns -1, null or nothing.
 */
package ai.belmetor.apm.cache.handler.uitrace

import ai.belmetor.apm.cache.model.ScreenLoadingCacheEntry
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import ai.belmetor.library.util.BelmetorSDKLogger
import android.content.ContentValues
import org.json.JSONObject

/**
 * The screen loadings in table apm_ui_loading, the stages and attributes kept as JSON objects.
 */
class UiLoadingCacheHandlerImpl : UiLoadingCacheHandler {

    override fun insert(entry: ScreenLoadingCacheEntry, uiTraceId: Long): Long = try {
        val values = ContentValues().apply {
            put(UI_TRACE_ID, uiTraceId)
            put(START_TIME, entry.startTime)
            put(DURATION, entry.duration)
            // A null map is stored as a null column and read back as null.
            put(STAGES, entry.stages?.let { JSONObject(it as Map<*, *>).toString() })
            put(ATTRIBUTES, entry.attributes?.let { JSONObject(it as Map<*, *>).toString() })
        }
        // The entry's id is set to whatever insert returns, so a -1 from the database also lands
        // there. A thrown error leaves the id unchanged.
        DatabaseManager.getInstance().openDatabase().insert(TABLE, null, values).also { entry.id = it }
    } catch (e: RuntimeException) {
        BelmetorSDKLogger.e(TAG, "APM screen loading: ${e.message}", e)
        -1L
    }

    override fun get(uiTraceId: Long): ScreenLoadingCacheEntry? = try {
        // Sorting newest first means that, when one trace has several loadings, the last one
        // stored wins.
        DatabaseManager.getInstance().openDatabase()
            .query(TABLE, null, "$UI_TRACE_ID = ?", arrayOf(uiTraceId.toString()), null, null, "id DESC")
            ?.use { cursor ->
                if (!cursor.moveToFirst()) null else ScreenLoadingCacheEntry().apply {
                    id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
                    startTime = cursor.getLong(cursor.getColumnIndexOrThrow(START_TIME))
                    duration = cursor.getLong(cursor.getColumnIndexOrThrow(DURATION))
                    // Stages are copied into a mutable map, while attributes keep the read-only
                    // map that longs returns.
                    stages = cursor.getString(cursor.getColumnIndexOrThrow(STAGES))?.let(::longs)?.toMutableMap()
                    attributes = cursor.getString(cursor.getColumnIndexOrThrow(ATTRIBUTES))?.let(::longs)
                }
            }
    } catch (e: RuntimeException) {
        BelmetorSDKLogger.e(TAG, "APM screen loading: ${e.message}", e)
        null
    }

    /**
     * Maps each key to its value, read with getLong.
     */
    private fun longs(json: String): Map<String, Long> =
        JSONObject(json).let { obj -> obj.keys().asSequence().associateWith { obj.getLong(it) } }

    override fun clearCache() {
        try {
            DatabaseManager.getInstance().openDatabase().delete(TABLE, null, null)
        } catch (e: RuntimeException) {
            BelmetorSDKLogger.e(TAG, "APM screen loading: ${e.message}", e)
        }
    }

    private companion object {
        const val TAG = "BELMETOR-APM"
        const val TABLE = "apm_ui_loading"
        const val UI_TRACE_ID = "ui_trace_id"
        const val START_TIME = "start_time"
        const val DURATION = "duration"
        const val STAGES = "stages"
        const val ATTRIBUTES = "attributes"
    }
}
