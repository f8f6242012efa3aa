/*
 * Creates, ends, reads, trims and deletes APM session rows. insert writes a running session
 * stamped with wall-clock micros and monotonic nanos, then reads it back so the caller gets the
 * row id. saveEndedSession later writes the duration and end reason and marks the session ready to
 * sync. All reads go through querySessions in row-id order, which trim and getOverflowCount use to
 * find the oldest sessions. Every database call runs inside safely, through the exception handler.
 */
package ai.belmetor.apm.cache.handler.session

import ai.belmetor.apm.cache.model.CachedSession
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.library.Belmetor
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import ai.belmetor.library.internal.utils.stability.handler.exception.ExceptionHandler
import ai.belmetor.library.model.common.Session
import ai.belmetor.library.util.DeviceStateProvider
import android.content.ContentValues
import android.database.Cursor
import android.os.Build
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The APM sessions in the SDK database (table apm_session_table). A session's id is its row id;
 * a running session has sync status -1 and end reason -1.
 */
class SessionCache(
    private val exceptionHandler: ExceptionHandler,
    private val logger: InternalLogger,
) : SessionCacheHandler {

    override fun insert(coreSession: Session): CachedSession? = safely("insert APM session") {
        val startNanos = System.nanoTime()
        // Converts milliseconds to microseconds, so 1,700 ms becomes 1,700,000 µs. The nanoTime
        // stamp beside it only has meaning as a difference between two readings.
        val startMicros = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis())
        val values = ContentValues().apply {
            put(CORE_ID, coreSession.id)
            // For example, "SDK34" on API level 34.
            put(OS, "SDK${Build.VERSION.SDK_INT}")
            // Null when no application context is available.
            put(APP_VERSION, Belmetor.getApplicationContext()?.let { DeviceStateProvider.getAppVersion(it) })
            // Each row gets a fresh random UUID, which is the key findSession searches by.
            put(UUID_COLUMN, UUID.randomUUID().toString())
            put(DURATION, 0L)
            put(START_TIME, startMicros)
            put(START_NANO_TIME, startNanos)
            put(VERSION, SESSION_VERSION)
            put(END_REASON, -1)
            put(SYNC_STATUS, -1)
        }
        val rowId = db().insert(TABLE, null, values)
        // A failed insert gives null. Otherwise the row is read back so the result carries its row
        // id as a string.
        if (rowId == -1L) null else getSession(rowId.toString())
    }

    override fun saveEndedSession(session: CachedSession) {
        safely("save ended APM session") {
            val values = ContentValues().apply {
                put(DURATION, session.duration)
                put(END_REASON, session.endReason)
                // Sync status 0 marks the session ready, replacing the -1 of a running session.
                put(SYNC_STATUS, SYNC_STATUS_READY)
            }
            db().update(TABLE, values, "$ID = ?", arrayOf(session.id))
        }
    }

    override fun findSession(uuid: String): CachedSession? = querySessions("$UUID_COLUMN = ?", arrayOf(uuid)).firstOrNull()

    override fun getSession(sessionId: String): CachedSession? = querySessions("$ID = ?", arrayOf(sessionId)).firstOrNull()

    override fun getAll(): List<CachedSession> = querySessions(null, null)

    /**
     * Loads every stored session; the input order and any duplicates are kept.
     */
    override fun filterSessionIds(sessionIds: List<String>): List<String> {
        val stored = getAll().map { it.id }.toSet()
        return sessionIds.filter { it in stored }
    }

    override fun updateStatus(sessionIds: List<String>, syncStatus: Int) {
        safely("update APM sessions status") {
            val values = ContentValues().apply { put(SYNC_STATUS, syncStatus) }
            sessionIds.forEach { db().update(TABLE, values, "$ID = ?", arrayOf(it)) }
        }
    }

    /**
     * Only the duration and app launch count change, and toSession does not read the count back.
     */
    override fun updateSession(sessionId: String, durationMicros: Long, appLaunchCount: Int) {
        safely("update APM session") {
            val values = ContentValues().apply {
                put(DURATION, durationMicros)
                put(APP_LAUNCH_COUNT, appLaunchCount)
            }
            db().update(TABLE, values, "$ID = ?", arrayOf(sessionId))
        }
    }

    override fun trim(maxSessionCount: Int) {
        // getAll is oldest first, so dropLast keeps the newest. For example, 12 sessions with a
        // max of 10 delete the 2 oldest, and a negative max deletes all.
        val overflow = getAll().dropLast(maxSessionCount.coerceAtLeast(0))
        delete(overflow.map { it.id })
    }

    /**
     * For example, 12 stored with a max of 10 gives 2, while 8 stored gives 0; the result is never
     * negative.
     */
    override fun getOverflowCount(maxSessionCount: Int): Int = (getAll().size - maxSessionCount).coerceAtLeast(0)

    override fun delete(sessionIds: List<String>) {
        safely("delete APM sessions") {
            sessionIds.forEach { db().delete(TABLE, "$ID = ?", arrayOf(it)) }
        }
    }

    /** Oldest first. */
    private fun querySessions(selection: String?, args: Array<String>?): List<CachedSession> =
        safely("read APM sessions") {
            // Sorting by row id lets trim and getOverflowCount treat the front of the list as
            // oldest.
            db().query(TABLE, null, selection, args, null, null, "$ID ASC")?.use { cursor ->
                generateSequence { if (cursor.moveToNext()) cursor.toSession() else null }.toList()
            }
        } ?: emptyList()

    /**
     * The row id is read as a number and turned into a string, matching the string ids the other
     * methods take.
     */
    private fun Cursor.toSession() = CachedSession(
        getLong(getColumnIndexOrThrow(ID)).toString(),
        getString(getColumnIndexOrThrow(CORE_ID)),
        getString(getColumnIndexOrThrow(OS)),
        getString(getColumnIndexOrThrow(APP_VERSION)),
        getString(getColumnIndexOrThrow(UUID_COLUMN)),
        getLong(getColumnIndexOrThrow(DURATION)),
        getLong(getColumnIndexOrThrow(START_TIME)),
        getLong(getColumnIndexOrThrow(START_NANO_TIME)),
        getString(getColumnIndexOrThrow(VERSION)),
        getInt(getColumnIndexOrThrow(END_REASON)),
        getInt(getColumnIndexOrThrow(SYNC_STATUS)),
    )

    private fun db(): SQLiteDatabaseWrapper = DatabaseManager.getInstance().openDatabase()

    /**
     * result stays null when the block does not complete, so a failure and a genuine null, such as
     * getSession finding nothing, both log at debug and return null.
     */
    private fun <T> safely(action: String, block: () -> T): T? {
        var result: T? = null
        exceptionHandler.execute { result = block() }
        if (result == null) logger.logDebug("APM sessions: $action returned nothing")
        return result
    }

    companion object {
        const val TABLE = "apm_session_table"
        const val ID = "session_id"
        const val CORE_ID = "core_session_id"
        const val OS = "os"
        const val APP_VERSION = "app_version"
        const val UUID_COLUMN = "uuid"
        const val DURATION = "duration"
        const val START_TIME = "start_time"
        const val START_NANO_TIME = "start_nano_time"
        const val VERSION = "version"
        const val END_REASON = "termination_code"
        const val SYNC_STATUS = "sync_status"
        const val APP_LAUNCH_COUNT = "app_launch_count"
        /**
         * Written into every new row.
         */
        const val SESSION_VERSION = "V2"
        const val SYNC_STATUS_READY = 0
    }
}
