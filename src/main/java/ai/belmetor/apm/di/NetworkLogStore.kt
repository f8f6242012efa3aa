/*
 * Stores network logs in the APM database, one row per log holding its session id, its JSON and a
 * separate attributes column that is read and written by row id. Every call goes through
 * apmSafely, so a failing database call yields -1 on insert, null for attributes and an empty list
 * for session logs, and a failed write is simply not applied.
 */
package ai.belmetor.apm.di

import ai.belmetor.apm.cache.handler.apmDb
import ai.belmetor.apm.cache.handler.apmSafely
import android.content.ContentValues

/**
 * The APM network logs in table apm_network_log: each log as its JSON, with its session and its
 * attributes (a JSON object). Failures are logged and read as nothing stored.
 */
class NetworkLogStore {

    fun insert(sessionId: String?, logJson: String): Long = apmSafely("insert network log") {
        apmDb().insert(TABLE, null, ContentValues().apply {
            put(SESSION_ID, sessionId)
            put(LOG_JSON, logJson)
        })
    } ?: -1L

    /**
     * Rewrites the row's session and JSON; its attributes column is left as it was.
     */
    fun updateLog(id: Long, sessionId: String?, logJson: String) {
        apmSafely("update network log") {
            apmDb().update(TABLE, ContentValues().apply {
                put(SESSION_ID, sessionId)
                put(LOG_JSON, logJson)
            }, "$ID = ?", arrayOf(id.toString()))
        }
    }

    fun getAttributes(id: Long): String? = apmSafely("read network log attributes") {
        apmDb().query(TABLE, arrayOf(ATTRIBUTES), "$ID = ?", arrayOf(id.toString()), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
    }

    /**
     * Writes only the attributes column, so calling it before or after updateLog does not undo
     * either write.
     */
    fun setAttributes(id: Long, attributesJson: String) {
        apmSafely("update network log attributes") {
            apmDb().update(TABLE, ContentValues().apply { put(ATTRIBUTES, attributesJson) }, "$ID = ?", arrayOf(id.toString()))
        }
    }

    /** The session's logs, oldest first, as (log JSON, attributes JSON) pairs. */
    fun getSessionLogs(sessionId: String): List<Pair<String, String?>> = apmSafely("read network logs") {
        // Rows come ordered by id ascending; generateSequence stops at the first null, which is
        // when the cursor runs past its last row.
        apmDb().query(TABLE, arrayOf(LOG_JSON, ATTRIBUTES), "$SESSION_ID = ?", arrayOf(sessionId), null, null, "$ID ASC")
            ?.use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getString(0) to cursor.getString(1) else null }.toList() }
    } ?: emptyList()

    fun deleteSessionLogs(sessionId: String) {
        apmSafely("delete network logs") { apmDb().delete(TABLE, "$SESSION_ID = ?", arrayOf(sessionId)) }
    }

    /**
     * Deletes the logs of every session, not only the current one.
     */
    fun deleteAll() {
        apmSafely("delete network logs") { apmDb().delete(TABLE, null, null) }
    }

    private companion object {
        const val TABLE = "apm_network_log"
        const val ID = "id"
        const val SESSION_ID = "session_id"
        const val LOG_JSON = "log_json"
        const val ATTRIBUTES = "attributes"
    }
}
