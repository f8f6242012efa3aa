/*
 * Stores completed custom spans in the apm_custom_spans table and tags each row with the current
 * app launch id. Spans recorded before a session exists can then be linked to it later. Every
 * operation runs inside runCatching, and a failure is logged and reported as a non-fatal. The
 * method then returns a fallback instead of throwing: 0, -1, an empty list, or nothing. Spans are
 * inserted, possibly with no session. attachSpansToSession assigns this launch's unlinked rows to
 * a session. deleteOrphanSpans drops unlinked rows from other launches. The trim methods cap row
 * counts by keeping the highest ids.
 */
package ai.belmetor.apm.customspans.handler

import ai.belmetor.apm.customspans.model.CompletedCustomSpan
import ai.belmetor.apm.customspans.model.CustomSpanCacheModel
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.library.SpanIDProvider
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import ai.belmetor.library.internal.storage.cache.db.contract.apm.ApmCustomSpansEntry
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.parse.Parser
import android.content.ContentValues
import android.database.Cursor

internal class CustomSpansDbHandler(
    private val databaseManager: DatabaseManager,
    private val logger: InternalLogger,
    private val contentValuesMapper: Mapper<CustomSpanCacheModel, ContentValues>,
    private val parser: Parser<Cursor?, List<CustomSpanCacheModel>>,
    private val appLaunchIdProvider: SpanIDProvider
) : CustomSpanCacheHandler {
    /**
     * Computed once and reused, so every insert, attach and orphan delete in this handler's
     * lifetime compares against the same launch id.
     */
    private val appLaunchId: String by lazy { appLaunchIdProvider.getSpanId() }

    /**
     * Called on every operation rather than keeping a database reference.
     */
    private fun getDatabase(): SQLiteDatabaseWrapper = databaseManager.openDatabase()

    override fun attachSpansToSession(sessionId: String): Int {
        val result = runCatching {
            // Only rows that have no session and belong to this launch are changed. The method
            // returns the number of updated rows, or 0 if the update throws.
            val cvUpdate = ContentValues().apply { put("apm_session_id", sessionId) }
            val where = "apm_session_id IS NULL AND " +
                "apm_custom_spans.app_launch_id = ?"
            getDatabase().update(
                "apm_custom_spans",
                cvUpdate,
                where,
                arrayOf(appLaunchId)
            )
        }.onFailure {
            reportError(it, "migrate custom spans")
        }
        return result.getOrNull() ?: 0
    }

    override fun insertSpan(span: CompletedCustomSpan, sessionId: Long?): Long {
        val result = runCatching {
            // The id is given as 0 and the session may be null. A null session leaves the row for
            // a later attachSpansToSession in this launch.
            val spanCacheModel = CustomSpanCacheModel(
                id = 0L,
                name = span.name,
                startTimeMicro = span.startTimeMicro,
                durationMicro = span.durationMicro,
                appLaunchId = appLaunchId,
                sessionId = sessionId
            )
            getDatabase().insert(
                "apm_custom_spans",
                null,
                contentValuesMapper.map(spanCacheModel)
            )
        }.onFailure {
            reportError(it, "insert custom span")
        }
        // -1 signals that building or inserting the row threw.
        return result.getOrNull() ?: -1
    }

    override fun deleteOrphanSpans() {
        runCatching {
            // Rows of the current launch are kept even without a session because they can still be
            // attached. Unlinked rows from any other launch can no longer be attached and are
            // removed.
            val where = "apm_session_id IS NULL AND " +
                "app_launch_id != ?"
            getDatabase().delete(
                "apm_custom_spans",
                where,
                arrayOf(appLaunchId)
            )
        }.onFailure {
            reportError(it, "drop Custom Spans Without Sessions")
        }
    }

    override fun getSpansBySessionId(sessionId: String): List<CustomSpanCacheModel> {
        val customSpans = runCatching {
            val cursor = getDatabase().query(
                "apm_custom_spans",
                null,
                "apm_session_id = ?",
                arrayOf(sessionId),
                null,
                null,
                "id ASC"
            )
            // use closes the cursor even if parsing throws, and a null parse result becomes an
            // empty list.
            cursor.use { parser.parse(it) ?: emptyList() }
        }.onFailure {
            reportError(it, "retrieve custom spans")
        }.getOrNull()
        return customSpans ?: emptyList()
    }

    override fun trimSpansToSessionLimit(sessionId: Long, limit: Int): Int =
        runCatching {
            // Keeps the newest limit rows of this session by id. For example, with ids 1 to 5 and
            // limit 3, the subquery gives 5, 4, 3, so 1 and 2 are deleted and 2 is returned. A
            // limit of 0 deletes all of the session's rows.
            getDatabase().delete(
                "apm_custom_spans",
                "apm_session_id = ? AND id NOT IN " +
                    "(SELECT id " +
                    "FROM apm_custom_spans " +
                    "WHERE apm_session_id = ? " +
                    "ORDER BY id DESC " +
                    "LIMIT ?)",
                arrayOf(sessionId.toString(), sessionId.toString(), limit.toString())
            )
        }.onFailure {
            reportError(it, "trim custom spans to session limit")
        }.getOrNull() ?: 0

    override fun trimSpansToStoreLimit(limit: Int): Int =
        runCatching {
            // Same rule across the whole table regardless of session. With 10 rows and limit 4,
            // the 6 lowest ids are deleted.
            getDatabase().delete(
                "apm_custom_spans",
                "id NOT IN " +
                    "(SELECT id " +
                    "FROM apm_custom_spans " +
                    "ORDER BY id DESC " +
                    "LIMIT ?)",
                arrayOf(limit.toString())
            )
        }.onFailure {
            reportError(it, "trim custom spans to store limit")
        }.getOrNull() ?: 0

    override fun clearAll() {
        runCatching {
            getDatabase().execSQL(ApmCustomSpansEntry.DELETE_ALL)
        }.onFailure {
            reportError(it, "drop Custom Spans Without Sessions")
        }
    }

    /**
     * Each failure goes both to the internal log and to non-fatal diagnostics with the same
     * message.
     */
    private fun reportError(error: Throwable, action: String) {
        val message = "Custom spans database error: $action"
        logger.logError(message, error)
        IBGDiagnostics.reportNonFatal(error, message)
    }
}
