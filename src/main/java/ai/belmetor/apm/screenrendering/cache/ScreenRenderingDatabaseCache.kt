/*
 * Stores screen-rendering metrics and their jank frames in two SQLite tables, apm_screen_rendering
 * and apm_ui_jank_frames, linked by ui_rendering_metric_id, and trims old frames. Reads rebuild
 * the rendering row of a UI trace and attach its frames, split into slow and frozen by a duration
 * threshold. The trim methods delete the oldest frames of one class beyond a limit, either within
 * a session (joined through apm_ui_traces) or across all rows. Each public method closes the
 * database in a finally block. Failures are logged and reported as non-fatal rather than thrown,
 * and -1, null, an empty list or a partial count is returned instead.
 */
package ai.belmetor.apm.screenrendering.cache

import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.screenrendering.models.JankFrameCacheModel
import ai.belmetor.apm.screenrendering.models.ScreenRenderingCacheModel
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper

import android.content.ContentValues
import android.database.Cursor

internal class ScreenRenderingDatabaseCache(
    private val databaseManager: DatabaseManager,
    private val apmLogger: InternalLogger,
) : ScreenRenderingCache {
    /**
     * Calls openDatabase() on every access instead of holding a handle, so each database call in
     * this class, including the close() in finally blocks, goes through the manager.
     */
    private val database: SQLiteDatabaseWrapper
        get() = databaseManager.openDatabase()

    /**
     * Returns the new row id, or -1 when building the values or the insert throws; the frame
     * handler treats -1 as no row and skips saving frames.
     */
    override fun insertScreenRendering(screenRenderingCacheModel: ScreenRenderingCacheModel): Long {
        return try {
            val contentValues =
                screenRenderingToContentValues(screenRenderingCacheModel)
            database.insert(
                "apm_screen_rendering",
                null,
                contentValues
            )
        } catch (e: Exception) {
            logError(e, "Failed to insert screen rendering metric")
            -1L
        } finally {
            database.close()
        }
    }

    /**
     * Returns null when no row has this ui_trace_id or the query throws; only the first matching
     * row is read.
     */
    override fun getByTraceId(traceId: Long): ScreenRenderingCacheModel? {
        var cursor: Cursor? = null
        var screenRendering: ScreenRenderingCacheModel? = null
        try {
            val selectionArgs = arrayOf(traceId.toString())
            cursor = database.query(
                "apm_screen_rendering",
                null,
                "ui_trace_id = ?",
                selectionArgs,
                null,
                null,
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                screenRendering = readScreenRendering(cursor)
                // This row id is the value that jank frames store in ui_rendering_metric_id, so it
                // keys both frame queries below.
                val screenRenderingId =
                    cursor.getLong(cursor.getColumnIndex("id"))
                // jank frames at or above this duration count as frozen
                screenRendering.slowFrames =
                    queryJankFrames(
                        screenRenderingId,
                        false,
                        700000L
                    )
                // The same threshold with isFrozen true selects duration >= 700000, so a frame of
                // exactly 700000 lands here and not in slowFrames.
                screenRendering.frozenFrames =
                    queryJankFrames(
                        screenRenderingId,
                        true,
                        700000L
                    )
            }
        } catch (e: Exception) {
            logError(e, "Failed to get screen rendering associated with trace $traceId")
        } finally {
            // queryJankFrames closes only its own cursor, so the database is closed once here,
            // after both frame queries.
            cursor?.close()
            database.close()
        }
        return screenRendering
    }

    override fun clearScreenRenderings() {
        // Unlike the other methods, this takes one handle and uses it for both the delete and the
        // close.
        val db: SQLiteDatabaseWrapper = databaseManager.openDatabase()
        try {
            db.execSQL("DELETE FROM apm_screen_rendering")
        } catch (e: Exception) {
            logError(e, "screen rendering table: remove all screen rendering objects")
        } finally {
            db.close()
        }
    }

    /**
     * Inserts all frames inside one transaction, each linked to screenRenderingId, and returns how
     * many inserts returned a row id other than -1.
     */
    override fun insertJankFrames(
        jankFrameCacheModels: MutableList<JankFrameCacheModel>,
        screenRenderingId: Long,
    ): Int {
        var insertedCount = 0
        try {
            database.beginTransaction()
            for (frame in jankFrameCacheModels) {
                val contentValues = jankFrameToContentValues(frame, screenRenderingId)
                val id = database.insert(
                    "apm_ui_jank_frames",
                    null, contentValues
                )
                if (id != -1L) {
                    insertedCount++
                }
            }
            // Reached only if no insert threw; otherwise endTransaction in the finally block runs
            // without this mark and the transaction is not committed.
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            logError(e, "Failed to insert Jank Frame")
        } finally {
            database.endTransaction()
            database.close()
        }
        return insertedCount
    }

    /**
     * For one session, deletes frames of the chosen class (frozen: duration >= duration, slow:
     * duration < duration) that are not among the requestLimit most recent by start_time. Returns
     * the number deleted, or -1 if the delete throws. Example: with requestLimit 3 and five frozen
     * frames in the session, the two with the oldest start_time are deleted.
     */
    override fun trimFramesPerSession(
        sessionID: String,
        requestLimit: Long,
        isFrozen: Boolean,
        duration: Long,
    ): Int {
        var deletedCount = -1
        try {
            // Latest frames of the session that are kept
            val deleteQuery =
                "\n            SELECT F.id" +
                    "\n            FROM apm_ui_jank_frames AS F" +
                    "\n            JOIN apm_screen_rendering AS SR ON F.ui_rendering_metric_id = SR.id" +
                    "\n            JOIN apm_ui_traces AS UI ON SR.ui_trace_id = UI.id" +
                    "\n            WHERE UI.session_id = ? AND F.duration " + getRequestComparator(isFrozen) +
                    " ?\n            ORDER BY F.start_time DESC" +
                    "\n            LIMIT ?\n            "

            // The subquery picks the ids to keep; the outer clause limits deletion to frames whose
            // rendering row belongs to a UI trace of this session.
            val whereClause = deleteQuery.trimIndent()
            val where = (
                "\n            ui_rendering_metric_id IN (" +
                    "\n            SELECT SR.id" +
                    "\n            FROM apm_screen_rendering AS SR" +
                    "\n            JOIN apm_ui_traces AS UI ON " +
                    "\n            SR.ui_trace_id = UI.id" +
                    "\n            WHERE UI.session_id = ?" +
                    "\n            ) AND duration " + getRequestComparator(isFrozen) +
                    " ? AND\n            id NOT IN (" + whereClause + ")\n            "
                ).trimIndent()

            // Bound in placeholder order: the outer session and duration, then the subquery's
            // session, duration and LIMIT.
            val whereArgs = arrayOf(
                sessionID,
                duration.toString(),
                sessionID,
                duration.toString(),
                requestLimit.toString()
            )

            deletedCount = database.delete(
                "apm_ui_jank_frames",
                where, whereArgs
            )
        } catch (e: Exception) {
            // Logs with the bare message, without the ': ' prefix that logError adds.
            apmLogger.logSdkException("Jank frames table: trim frames per session", e)
            IBGDiagnostics.reportNonFatal(e, "Jank frames table: trim frames per session")
        } finally {
            database.close()
        }
        return deletedCount
    }

    /**
     * Same trimming as trimFramesPerSession but across every row of the class, keeping only the
     * storeLimit most recent by start_time. Returns the deleted count, or -1 on failure.
     */
    override fun trimFramesAllSessions(
        storeLimit: Long,
        isFrozen: Boolean,
        duration: Long,
    ): Int {
        var deletedCount = -1
        try {
            val deleteQuery =
                "\n            SELECT id" +
                    "\n            FROM apm_ui_jank_frames AS F" +
                    "\n            WHERE duration " + getRequestComparator(isFrozen) +
                    " ?\n            ORDER BY F.start_time DESC" +
                    "\n            LIMIT ?\n            "

            val whereClause = deleteQuery.trimIndent()
            val where = (
                "\n            duration " + getRequestComparator(isFrozen) +
                    " ? AND\n            id NOT IN (" + whereClause + ")\n            "
                ).trimIndent()
            // Outer duration, subquery duration, then LIMIT, matching the three placeholders in
            // order.
            val whereArgs =
                arrayOf(duration.toString(), duration.toString(), storeLimit.toString())
            deletedCount = database.delete(
                "apm_ui_jank_frames",
                where, whereArgs
            )
        } catch (e: Exception) {
            logError(e, "jank frames table: trim frames in all session")
        } finally {
            database.close()
        }
        return deletedCount
    }

    /**
     * Column values are passed by position, so this order must match the ScreenRenderingCacheModel
     * constructor; the slow and frozen frame lists are filled in afterwards by getByTraceId.
     */
    private fun readScreenRendering(cursor: Cursor): ScreenRenderingCacheModel {
        return ScreenRenderingCacheModel(
            cursor.getLong(cursor.getColumnIndex("id")),
            cursor.getLong(cursor.getColumnIndex("ui_trace_id")),
            cursor.getLong(cursor.getColumnIndex("screen_rendering_start_time")),
            cursor.getLong(cursor.getColumnIndex("screen_rendering_duration")),
            cursor.getLong(
                cursor.getColumnIndex(
                    "slow_frames_total_durations"
                )
            ),
            cursor.getLong(
                cursor.getColumnIndex(
                    "frozen_frames_total_durations"
                )
            )
        )
    }

    private fun readJankFrame(cursor: Cursor): JankFrameCacheModel {
        return JankFrameCacheModel(
            cursor.getLong(cursor.getColumnIndex("id")),
            cursor.getLong(cursor.getColumnIndex("ui_rendering_metric_id")),
            cursor.getLong(cursor.getColumnIndex("start_time")),
            cursor.getLong(cursor.getColumnIndex("duration"))
        )
    }

    /**
     * id is not put, so the database assigns it and insertScreenRendering returns it.
     */
    private fun screenRenderingToContentValues(screenRenderingCacheModel: ScreenRenderingCacheModel): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(
            "ui_trace_id",
            screenRenderingCacheModel.uiTraceId
        )
        contentValues.put(
            "screen_rendering_start_time",
            screenRenderingCacheModel.startTime
        )
        contentValues.put(
            "screen_rendering_duration",
            screenRenderingCacheModel.duration
        )
        contentValues.put(
            "slow_frames_total_durations",
            screenRenderingCacheModel.slowFramesTotalDurations
        )
        contentValues.put(
            "frozen_frames_total_durations",
            screenRenderingCacheModel.frozenFramesTotalDurations
        )
        return contentValues
    }

    /**
     * Only start_time and duration come from the frame; the link to its rendering row comes from
     * screenRenderingId.
     */
    private fun jankFrameToContentValues(
        jankFrame: JankFrameCacheModel,
        screenRenderingId: Long,
    ): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(
            "ui_rendering_metric_id",
            screenRenderingId
        )
        contentValues.put(
            "start_time",
            jankFrame.startTime
        )
        contentValues.put(
            "duration",
            jankFrame.duration
        )
        return contentValues
    }

    /**
     * Returns the frames of one rendering row in the chosen class. On failure it logs and returns
     * whatever was read so far, possibly an empty list. It leaves the database open for the caller
     * to close.
     */
    private fun queryJankFrames(
        screenRenderingId: Long,
        isFrozen: Boolean,
        duration: Long,
    ): List<JankFrameCacheModel> {
        val jankFrames: MutableList<JankFrameCacheModel> = ArrayList()
        var cursor: Cursor? = null
        try {
            val whereClause =
                "ui_rendering_metric_id = ? AND duration " + getRequestComparator(isFrozen) + " ?"
            val whereArgs = arrayOf(screenRenderingId.toString(), duration.toString())
            cursor = database.query(
                "apm_ui_jank_frames",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
            )
            while (cursor != null && cursor.moveToNext()) {
                jankFrames.add(readJankFrame(cursor))
            }
        } catch (e: Exception) {
            logError(
                e,
                "Failed to get jank frames for screen rendering $screenRenderingId"
            )
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return jankFrames
    }

    /**
     * The two comparators split frames at the threshold with no overlap: a value equal to the
     * threshold is frozen and anything below it is slow.
     */
    private fun getRequestComparator(isFrozen: Boolean): String {
        return if (isFrozen) {
            ">="
        } else {
            "<"
        }
    }

    /**
     * Prefixes a given message with ': ', so 'Failed to insert Jank Frame' is logged and reported
     * as ': Failed to insert Jank Frame'; a null message gives an empty string.
     */
    private fun logError(e: Throwable, message: String?) {
        val msg =
            if (message != null) ": $message" else ""
        apmLogger.logSdkException(msg, e)
        IBGDiagnostics.reportNonFatal(e, msg)
    }
}
