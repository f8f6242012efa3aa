/*
 * Keeps per-session counters, one row for each session. add and set first create the session's row
 * with ensureRow; add then raises a column in SQL, while set overwrites it. zero resets its
 * columns in every session's row at once, and getSessionMetaData reads one row back. Every public
 * method reduces to one of these helpers with a fixed column, so the column each one names is the
 * only difference between them.
 */
package ai.belmetor.apm.cache.handler.session

import ai.belmetor.apm.cache.handler.apmDb
import ai.belmetor.apm.cache.handler.apmSafely
import ai.belmetor.apm.cache.model.SessionMetaData
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import android.content.ContentValues

/**
 * The per-session counters in table apm_session_meta_data, one row per session, made on first
 * use. Failures are logged and leave the counters as they were.
 */
class SessionMetaDataCacheHandlerImpl : SessionMetaDataCacheHandler {

    /**
     * The only counter method that reports success: it returns true unless safely yields null.
     */
    override fun addUiTraceCount(sessionId: String, count: Int): Boolean = add(sessionId, UI_TRACES, count)

    /**
     * Overwrites the dropped count rather than adding to it.
     */
    override fun setUiTraceCount(sessionId: String, droppedCount: Int) = set(sessionId, UI_TRACES_DROPPED, droppedCount)

    override fun addAppLaunchCount(sessionId: String, count: Int) {
        add(sessionId, APP_LAUNCHES, count)
    }

    override fun addDroppedAppLaunchCount(sessionId: String, droppedCount: Int) {
        add(sessionId, APP_LAUNCHES_DROPPED, droppedCount)
    }

    override fun addToSlowFramesTotalCount(sessionId: String, count: Int) {
        add(sessionId, SLOW_FRAMES, count)
    }

    override fun addToSlowFramesDroppedCount(sessionId: String, droppedCount: Int) {
        add(sessionId, SLOW_FRAMES_DROPPED, droppedCount)
    }

    override fun addToFrozenFramesTotalCount(sessionId: String, count: Int) {
        add(sessionId, FROZEN_FRAMES, count)
    }

    override fun addToFrozenFramesDroppedCount(sessionId: String, droppedCount: Int) {
        add(sessionId, FROZEN_FRAMES_DROPPED, droppedCount)
    }

    /**
     * The counts go to the custom spans column.
     */
    override fun incrementSpanCount(sessionId: String, count: Int) {
        add(sessionId, CUSTOM_SPANS, count)
    }

    override fun setCustomSpansDroppedCount(sessionId: String, droppedCount: Int) = set(sessionId, CUSTOM_SPANS_DROPPED, droppedCount)

    override fun incrementComposeSpansCount(sessionId: String, count: Int) {
        add(sessionId, COMPOSE_SPANS, count)
    }

    override fun addComposeSpansDroppedCount(sessionId: String, droppedCount: Int) {
        add(sessionId, COMPOSE_SPANS_DROPPED, droppedCount)
    }

    override fun setAppFlowsDroppedCount(sessionId: String, droppedCount: Int) =
        set(sessionId, APP_FLOWS_DROPPED, droppedCount)

    override fun setAppFlowsWaitingCount(sessionId: String, waitingCount: Int) =
        set(sessionId, APP_FLOWS_WAITING, waitingCount)

    /**
     * There is no session filter, so the frame totals of every session row go to 0. The other
     * zeroing methods below work the same way.
     */
    override fun updateSessionMetaData() = zero(SLOW_FRAMES, FROZEN_FRAMES)

    override fun saveSessionMetaData() = zero(SLOW_FRAMES_DROPPED, FROZEN_FRAMES_DROPPED)

    override fun flush() = zero(APP_LAUNCHES, APP_LAUNCHES_DROPPED)

    override fun resetSpanTimings() = zero(COMPOSE_SPANS, COMPOSE_SPANS_DROPPED)

    override fun clear() = zero(UI_TRACES, UI_TRACES_DROPPED)

    /**
     * Returns null when the session has no row. The compose span and app launch counters are not
     * read. The web view columns are read, though nothing here writes them.
     */
    override fun getSessionMetaData(sessionId: String): SessionMetaData? = safely {
        db().query(TABLE, null, "$SESSION_ID = ?", arrayOf(sessionId), null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            fun count(column: String) = cursor.getInt(cursor.getColumnIndexOrThrow(column))
            SessionMetaData(
                count(UI_TRACES), count(UI_TRACES_DROPPED), count(SLOW_FRAMES), count(SLOW_FRAMES_DROPPED),
                count(FROZEN_FRAMES), count(FROZEN_FRAMES_DROPPED), count(WEB_VIEW_TRACES),
                count(WEB_VIEW_TRACES_DROPPED), count(CUSTOM_SPANS), count(CUSTOM_SPANS_DROPPED),
            ).apply { setAppFlowsCounts(count(APP_FLOWS_DROPPED), count(APP_FLOWS_WAITING)) }
        }
    }

    /**
     * The column name is built into the SQL from the constants, while the amount and session are
     * bound. For example, a stored 3 plus a count of 2 leaves 5. The insert and the update are
     * separate statements, so the row can exist even when the update fails.
     */
    private fun add(sessionId: String, column: String, count: Int): Boolean =
        safely {
            ensureRow(sessionId)
            db().execSQL(
                "UPDATE $TABLE SET $column = $column + ? WHERE $SESSION_ID = ?",
                arrayOf<Any>(count, sessionId),
            )
        } != null

    /**
     * Unlike add, reports nothing back.
     */
    private fun set(sessionId: String, column: String, count: Int) {
        safely {
            ensureRow(sessionId)
            db().update(TABLE, ContentValues().apply { put(column, count) }, "$SESSION_ID = ?", arrayOf(sessionId))
        }
    }

    /**
     * ensureRow is not called here, so sessions without a row stay without one.
     */
    private fun zero(vararg columns: String) {
        safely {
            db().update(TABLE, ContentValues().apply { columns.forEach { put(it, 0) } }, null, null)
        }
    }

    private fun ensureRow(sessionId: String) {
        // OR IGNORE skips, without an error, an insert that would break a uniqueness constraint,
        // so repeated calls keep one row per session when the table makes session_id unique. The
        // counters start at the columns' defaults. add needs those defaults to be numbers, since
        // NULL plus n stays NULL in SQL.
        db().execSQL("INSERT OR IGNORE INTO $TABLE ($SESSION_ID) VALUES (?)", arrayOf<Any>(sessionId))
    }

    private fun db(): SQLiteDatabaseWrapper = apmDb()

    private inline fun <T> safely(block: () -> T): T? = apmSafely("APM session meta data", block)

    private companion object {
        const val TABLE = "apm_session_meta_data"
        const val SESSION_ID = "session_id"
        const val UI_TRACES = "ui_traces_count"
        const val UI_TRACES_DROPPED = "ui_traces_dropped_count"
        const val APP_LAUNCHES = "app_launches_count"
        const val APP_LAUNCHES_DROPPED = "app_launches_dropped_count"
        const val SLOW_FRAMES = "slow_frames_count"
        const val SLOW_FRAMES_DROPPED = "slow_frames_dropped_count"
        const val FROZEN_FRAMES = "frozen_frames_count"
        const val FROZEN_FRAMES_DROPPED = "frozen_frames_dropped_count"
        const val CUSTOM_SPANS = "custom_spans_count"
        const val CUSTOM_SPANS_DROPPED = "custom_spans_dropped_count"
        const val COMPOSE_SPANS = "compose_spans_count"
        const val COMPOSE_SPANS_DROPPED = "compose_spans_dropped_count"
        const val APP_FLOWS_DROPPED = "app_flows_dropped_count"
        const val APP_FLOWS_WAITING = "app_flows_waiting_count"
        const val WEB_VIEW_TRACES = "web_view_traces_count"
        const val WEB_VIEW_TRACES_DROPPED = "web_view_traces_dropped_count"
    }
}
