/*
 * Stores fragment spans as rows stamped with the current app launch id, so spans recorded before a
 * session exists can be claimed later. insert writes a row. attachToSession gives this launch's
 * unclaimed rows a session id. The readers work per session in row-id order. All database work
 * runs through safely, and each method turns a null from it into -1, 0 or an empty list.
 */
package ai.belmetor.apm.cache.handler.fragments

import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.library.SpanIDProvider
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import android.content.ContentValues
import android.database.Cursor
import org.json.JSONObject

/** Table apm_fragment_spans; failures are logged and read as nothing stored. */
internal class FragmentCacheHandlerImpl(
    private val logger: InternalLogger,
    private val databaseManager: DatabaseManager,
    private val appLaunchIdProvider: SpanIDProvider,
) : FragmentCacheHandler {

    /**
     * The launch id is read from the provider when the row is written, not taken from the span.
     */
    override fun insert(span: FragmentSpanCacheModel): Long = safely {
        db().insert(TABLE, null, ContentValues().apply {
            put(NAME, span.name)
            put(SESSION_ID, span.sessionId)
            put(APP_LAUNCH_ID, appLaunchIdProvider.getSpanId())
            put(START_TIME, span.startTimeMicro)
            put(DURATION, span.durationMicro)
            put(EVENTS, JSONObject(span.events as Map<*, *>).toString())
        })
    } ?: -1L

    /**
     * Rows from earlier launches that were never claimed keep a null session and are not picked up
     * here.
     */
    override fun attachToSession(sessionId: String): Int = safely {
        db().update(
            TABLE, ContentValues().apply { put(SESSION_ID, sessionId) },
            "$SESSION_ID IS NULL AND $APP_LAUNCH_ID = ?", arrayOf(appLaunchIdProvider.getSpanId()),
        )
    } ?: 0

    override fun getSessionSpans(sessionId: String): List<FragmentSpanCacheModel> = safely {
        db().query(TABLE, null, "$SESSION_ID = ?", arrayOf(sessionId), null, null, "$ID ASC")?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toModel() else null }.toList()
        }
    } ?: emptyList()

    override fun trimSession(sessionId: String, limit: Int): Int = safely {
        // Ids come back oldest first, so dropLast keeps the newest limit rows. For example, 7 rows
        // with limit 5 delete the 2 oldest and return 2. A negative limit counts as 0 and deletes
        // them all.
        val ids = db().query(TABLE, arrayOf(ID), "$SESSION_ID = ?", arrayOf(sessionId), null, null, "$ID ASC")?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getLong(0) else null }.toList()
        }.orEmpty()
        ids.dropLast(limit.coerceAtLeast(0)).sumOf { db().delete(TABLE, "$ID = ?", arrayOf(it.toString())) }
    } ?: 0

    override fun clear() {
        safely { db().delete(TABLE, null, null) }
    }

    private fun Cursor.toModel(): FragmentSpanCacheModel {
        // A null events column becomes an empty map, and each event value is read with getLong.
        val events = JSONObject(getString(getColumnIndexOrThrow(EVENTS)) ?: "{}")
        return FragmentSpanCacheModel(
            getString(getColumnIndexOrThrow(NAME)),
            getLong(getColumnIndexOrThrow(START_TIME)),
            getLong(getColumnIndexOrThrow(DURATION)),
            events.keys().asSequence().associateWith { events.getLong(it) },
            getString(getColumnIndexOrThrow(SESSION_ID)),
        )
    }

    private fun db() = databaseManager.openDatabase()

    /**
     * Only RuntimeException is caught, so a block that itself yields null looks the same to the
     * caller as a failure.
     */
    private inline fun <T> safely(block: () -> T): T? = try {
        block()
    } catch (e: RuntimeException) {
        logger.logError("APM fragment spans: ${e.message}", e)
        null
    }

    private companion object {
        const val TABLE = "apm_fragment_spans"
        const val ID = "id"
        const val NAME = "name"
        const val SESSION_ID = "session_id"
        const val APP_LAUNCH_ID = "app_launch_id"
        const val START_TIME = "start_time"
        const val DURATION = "duration"
        const val EVENTS = "events"
    }
}
