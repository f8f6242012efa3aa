/*
 * Persists UI traces, with each row keyed by the trace id when one is set. insert and update write
 * the same columns, taken from toValues. Reads rebuild traces oldest first and attach each trace's
 * screen loading from the loading handler. The trims list ids in row-id order and delete all but
 * the newest, one row at a time. Work runs through safely, and each method turns a null from it
 * into -1, 0, an empty list or nothing.
 */
package ai.belmetor.apm.cache.handler.uitrace

import ai.belmetor.apm.cache.handler.apmDb
import ai.belmetor.apm.cache.handler.apmSafely
import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import android.content.ContentValues
import android.database.Cursor

/**
 * The UI traces in table apm_ui_traces. Failures are logged and read as nothing done.
 */
class UiTraceCacheHandlerImpl : UiTraceCacheHandler {

    override fun insertTrace(trace: TraceCacheModel): Long = safely {
        // The trace's id becomes the returned row id; after a failure it keeps its old value.
        db().insert(TABLE, null, trace.toValues()).also { trace.id = it }
    } ?: -1L

    override fun updateTrace(trace: TraceCacheModel): Int = safely {
        // The row is found by trace.id. When traceId is set, the id column is also written from
        // it.
        db().update(TABLE, trace.toValues(), "$ID = ?", arrayOf(trace.id.toString()))
    } ?: 0

    /**
     * Counts the session's traces by fetching every id it has.
     */
    override fun getTraceCountBySession(sessionId: String): Int =
        safely { ids("$SESSION_ID = ?", arrayOf(sessionId)).size } ?: 0

    override fun getTracesBySession(sessionId: String): List<TraceCacheModel> = safely {
        db().query(TABLE, null, "$SESSION_ID = ?", arrayOf(sessionId), null, null, "$ID ASC")?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toTrace() else null }.toList()
        }
    } ?: emptyList()

    /**
     * Ids come back oldest first, so 30 traces with limit 25 delete the 5 oldest and return 5. A
     * negative limit deletes all.
     */
    override fun trimSessionTraces(sessionId: String, limit: Int): Int =
        safely { delete(ids("$SESSION_ID = ?", arrayOf(sessionId)).dropLast(limit.coerceAtLeast(0))) } ?: 0

    override fun removeSessionTraces(sessionId: String) {
        // An elapsed time of 0 or less marks a trace that never ended. Rows with a null session id
        // are kept, because SQL's != against NULL is never true.
        safely { db().delete(TABLE, "$SESSION_ID != ? AND $ELAPSED_TIME <= 0", arrayOf(sessionId)) }
    }

    override fun trimTraces(limit: Int) {
        safely { delete(ids(null, null).dropLast(limit.coerceAtLeast(0))) }
    }

    override fun clear() {
        safely { db().delete(TABLE, null, null) }
    }

    /** Oldest first. */
    private fun ids(selection: String?, args: Array<String>?): List<Long> =
        db().query(TABLE, arrayOf(ID), selection, args, null, null, "$ID ASC")?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getLong(0) else null }.toList()
        } ?: emptyList()

    /**
     * Runs one delete per id; the sum counts the rows actually removed.
     */
    private fun delete(ids: List<Long>): Int = ids.sumOf { db().delete(TABLE, "$ID = ?", arrayOf(it.toString())) }

    // A trace is stored under its trace id, which its screen loading, rendering and web views refer to.
    private fun TraceCacheModel.toValues() = ContentValues().apply {
        // Without a trace id, the id column is left out and the database picks the row id.
        if (traceId != -1L) put(ID, traceId)
        put(SESSION_ID, sessionId)
        put(NAME, name)
        put(SCREEN_TITLE, screenTitle)
        put(ACTIVITY_CLASS_NAME, activityClassName)
        put(MODULE_NAME, moduleName)
        put(BATTERY_LEVEL, batteryLevel)
        put(POWER_SAVE_MODE, powerSaveModeEnabled)
        put(LOW_POWER_MODE, isLowPowerModeEnabled)
        put(ORIENTATION, screenOrientation)
        put(START_TIMESTAMP, timeStampMicros)
        put(START_TIME, startTimeMicro)
        put(ELAPSED_TIME, elapsedTimeMicro)
        put(REFRESH_RATE, refreshRate)
        put(BATTERY_LIMIT, limit)
        put(USER_DEFINED, isUserDefined)
    }

    private fun Cursor.toTrace() = TraceCacheModel().also { trace ->
        trace.id = getLong(getColumnIndexOrThrow(ID))
        trace.sessionId = getString(getColumnIndexOrThrow(SESSION_ID))
        trace.name = getString(getColumnIndexOrThrow(NAME))
        trace.screenTitle = getString(getColumnIndexOrThrow(SCREEN_TITLE))
        trace.activityClassName = getString(getColumnIndexOrThrow(ACTIVITY_CLASS_NAME))
        trace.moduleName = getString(getColumnIndexOrThrow(MODULE_NAME))
        trace.batteryLevel = getInt(getColumnIndexOrThrow(BATTERY_LEVEL))
        // A null column gives null rather than false; otherwise a stored 1 means true.
        trace.powerSaveModeEnabled = getColumnIndexOrThrow(POWER_SAVE_MODE).takeUnless(::isNull)?.let { getInt(it) == 1 }
        trace.isLowPowerModeEnabled = getInt(getColumnIndexOrThrow(LOW_POWER_MODE)) == 1
        trace.screenOrientation = getString(getColumnIndexOrThrow(ORIENTATION))
        trace.timeStampMicros = getLong(getColumnIndexOrThrow(START_TIMESTAMP))
        trace.startTimeMicro = getLong(getColumnIndexOrThrow(START_TIME))
        trace.elapsedTimeMicro = getLong(getColumnIndexOrThrow(ELAPSED_TIME))
        trace.refreshRate = getInt(getColumnIndexOrThrow(REFRESH_RATE))
        trace.limit = getInt(getColumnIndexOrThrow(BATTERY_LIMIT))
        trace.isUserDefined = getInt(getColumnIndexOrThrow(USER_DEFINED)) == 1
        // Runs one more query per trace, fetching the newest screen loading stored under this
        // trace's id, or null if there is none.
        trace.traceEntry = ServiceLocator.getUiTraceCacheHandler().get(trace.id)
    }

    private fun db(): SQLiteDatabaseWrapper = apmDb()

    private inline fun <T> safely(block: () -> T): T? = apmSafely("APM UI traces", block)

    private companion object {
        const val TABLE = "apm_ui_traces"
        const val ID = "id"
        const val SESSION_ID = "session_id"
        const val NAME = "name"
        const val SCREEN_TITLE = "screen_title"
        const val ACTIVITY_CLASS_NAME = "activity_class_name"
        const val MODULE_NAME = "module_name"
        const val BATTERY_LEVEL = "battery_level"
        const val POWER_SAVE_MODE = "power_save_mode"
        const val LOW_POWER_MODE = "low_power_mode"
        const val ORIENTATION = "orientation"
        const val START_TIMESTAMP = "start_timestamp_micro"
        const val START_TIME = "start_time_micro"
        const val ELAPSED_TIME = "elapsed_time_micro"
        const val REFRESH_RATE = "refresh_rate"
        const val BATTERY_LIMIT = "battery_limit"
        const val USER_DEFINED = "user_defined"
    }
}
