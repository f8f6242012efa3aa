/*
 * Maps AppLaunchCacheRecord fields to columns of the apm_app_launch table through toValues and
 * toRecord, storing the metrics map as JSON text. Each public call is wrapped in safely. The
 * private helpers queryIds and deleteAll are not guarded themselves and rely on the safely of the
 * public call that uses them. Limits work by reading ids oldest first and deleting all but the
 * last limit of them.
 */
package ai.belmetor.apm.cache.handler.applaunch

import ai.belmetor.apm.cache.handler.apmDb
import ai.belmetor.apm.cache.handler.apmSafely
import ai.belmetor.apm.cache.model.AppLaunchCacheRecord
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import android.content.ContentValues
import android.database.Cursor
import org.json.JSONObject

/**
 * The app launches in table apm_app_launch, the metrics kept as a JSON object. Failures are logged
 * and read as nothing stored.
 */
class AppLaunchCacheImpl : AppLaunchCache {

    /**
     * The returned row id is written back into record.id so that updateAppLaunch can find the row
     * later. If insert throws, record.id keeps its old value and -1 is returned.
     */
    override fun insertAppLaunch(appLaunchId: String, record: AppLaunchCacheRecord): Long = safely {
        db().insert(TABLE, null, record.toValues().apply { put(APP_LAUNCH_ID, appLaunchId) })
            .also { record.id = it }
    } ?: -1L

    override fun applySessionLimit(appLaunchId: String, limit: Long, sessionId: String): Int = safely {
        val ids = queryIds("$SESSION_ID = ?", arrayOf(sessionId))
        // With 10 launches in the session and a limit of 3, the 7 oldest are deleted and 7 is
        // returned. A negative limit counts as 0 and deletes them all.
        deleteAll(ids.dropLast(limit.coerceAtLeast(0).toInt()))
    } ?: 0

    override fun applyLimit(limit: Long, sessionId: String) {
        // Applies to the whole table, whatever the session.
        safely { deleteAll(queryIds(null, null).dropLast(limit.coerceAtLeast(0).toInt())) }
    }

    override fun getAppLaunches(appLaunchId: String): List<AppLaunchCacheRecord> = queryRecords(APP_LAUNCH_ID, appLaunchId)

    override fun getSessionAppLaunches(sessionId: String): List<AppLaunchCacheRecord> = queryRecords(SESSION_ID, sessionId)

    override fun attachToSession(appLaunchId: String, sessionId: String) {
        safely {
            // Only launches without a session are attached, so launches that already have one keep
            // it.
            db().update(TABLE, ContentValues().apply { put(SESSION_ID, sessionId) },
                "$SESSION_ID IS NULL AND $APP_LAUNCH_ID = ?", arrayOf(appLaunchId))
        }
    }

    /**
     * The column name goes straight into the selection; callers pass one of the column constants.
     */
    private fun queryRecords(column: String, value: String): List<AppLaunchCacheRecord> = safely {
        db().query(TABLE, null, "$column = ?", arrayOf(value), null, null, "$ID ASC")?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toRecord() else null }.toList()
        }
    } ?: emptyList()

    override fun deleteAppLaunches(type: String) {
        safely { db().delete(TABLE, "$TYPE = ?", arrayOf(type)) }
    }

    override fun clearAll() {
        safely { db().delete(TABLE, null, null) }
    }

    override fun updateAppLaunch(record: AppLaunchCacheRecord) {
        // The row is matched by record.id. toValues writes neither id nor app_launch_id, so those
        // columns keep their stored values.
        safely { db().update(TABLE, record.toValues(), "$ID = ?", arrayOf(record.id.toString())) }
    }

    /** Oldest first. */
    private fun queryIds(selection: String?, args: Array<String>?): List<Long> =
        db().query(TABLE, arrayOf(ID), selection, args, null, null, "$ID ASC")?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getLong(0) else null }.toList()
        } ?: emptyList()

    /**
     * Deletes one row per id and sums the rows removed.
     */
    private fun deleteAll(ids: List<Long>): Int = ids.sumOf { db().delete(TABLE, "$ID = ?", arrayOf(it.toString())) }

    private fun AppLaunchCacheRecord.toValues() = ContentValues().apply {
        put(SESSION_ID, sessionId)
        put(TYPE, type)
        put(SCREEN_NAME, screenName)
        put(START_TIME, startTimeStampMicro)
        put(DURATION, durationMicro)
        // Null metrics are stored as NULL. Otherwise the map is turned into a JSON object string.
        put(METRICS, metrics?.let { JSONObject(it as Map<*, *>).toString() })
    }

    /**
     * Reads every column except app_launch_id. A NULL metrics column leaves metrics null.
     */
    private fun Cursor.toRecord() = AppLaunchCacheRecord().also { record ->
        record.id = getLong(getColumnIndexOrThrow(ID))
        record.sessionId = getString(getColumnIndexOrThrow(SESSION_ID))
        record.type = getString(getColumnIndexOrThrow(TYPE))
        record.screenName = getString(getColumnIndexOrThrow(SCREEN_NAME))
        record.startTimeStampMicro = getLong(getColumnIndexOrThrow(START_TIME))
        record.durationMicro = getLong(getColumnIndexOrThrow(DURATION))
        record.metrics = getString(getColumnIndexOrThrow(METRICS))?.let { json ->
            val metrics = JSONObject(json)
            /**
             * Each metric value is read back with getString, so all values come back as strings.
             */
            metrics.keys().asSequence().associateWith { metrics.getString(it) }.toMutableMap()
        }
    }

    private fun db(): SQLiteDatabaseWrapper = apmDb()

    /**
     * Failures are logged under the "APM app launches" label.
     */
    private inline fun <T> safely(block: () -> T): T? = apmSafely("APM app launches", block)

    private companion object {
        const val TABLE = "apm_app_launch"
        const val ID = "id"
        const val APP_LAUNCH_ID = "app_launch_id"
        const val SESSION_ID = "session_id"
        const val TYPE = "type"
        const val SCREEN_NAME = "screen_name"
        const val START_TIME = "start_time"
        const val DURATION = "duration"
        const val METRICS = "metrics"
    }
}
