/*
 * Persists compose spans in the apm_compose_spans SQLite table, keyed by session id. Every
 * operation opens the database through the manager and runs inside runCatching. On failure it logs
 * the error, reports a non-fatal and returns a fallback value: -1 for insert, null for query, 0
 * for a delete count, or nothing. Rows are built by the mapper from a model paired with its
 * session id, and cursors are turned back into models by the parser.
 */
package ai.belmetor.apm.compose.compose_spans.handler

import ai.belmetor.apm.compose.compose_spans.model.ComposeSpansCacheModel
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.parse.Parser

import android.content.ContentValues
import android.database.Cursor

internal class ComposeSpansDatabaseCache(
    private val databaseManager: DatabaseManager,
    private val modelContentValuesMapper: Mapper<Pair<ComposeSpansCacheModel, String>, ContentValues>,
    private val cursorParser: Parser<Cursor?, List<ComposeSpansCacheModel>>,
    private val logger: InternalLogger
) : ComposeSpansCacheHandler {

    /**
     * Returns the new row id, or -1 on any exception. ComposeSpansManager treats -1 as "not
     * inserted" and skips its metadata updates.
     */
    override fun insertSpan(model: ComposeSpansCacheModel, sessionId: String): Long =
        kotlin.runCatching {
            getDatabase().insert(
                "apm_compose_spans",
                null,
                modelContentValuesMapper.map(Pair(model, sessionId))
            )
        }.getOrElse {
            reportDatabaseError(it)
            -1L
        }

    /**
     * Returns null only on failure. use closes the cursor after parsing, even if the parser
     * throws.
     */
    override fun getSpans(sessionId: String): List<ComposeSpansCacheModel>? =
        kotlin.runCatching {
            getDatabase().query(
                "apm_compose_spans",
                null,
                "session_id = ?",
                arrayOf(sessionId),
                null,
                null,
                null
            ).use {
                cursorParser.parse(it)
            }
        }.getOrElse {
            reportDatabaseError(it)
            null
        }

    /**
     * Keeps the `limit` rows of this session with the highest span_id and deletes the rest. For
     * example, 205 rows with a limit of 200 deletes the 5 lowest ids. Returns the deleted count,
     * or 0 on failure.
     */
    override fun deleteOldSpans(sessionId: String, limit: Int): Int =
        kotlin.runCatching {
            getDatabase().delete(
                "apm_compose_spans",
                "session_id = ? AND span_id NOT IN (SELECT span_id FROM apm_compose_spans WHERE session_id = ? ORDER BY span_id DESC  LIMIT ?)",
                arrayOf(sessionId, sessionId, limit.toString())
            )
        }.getOrElse {
            reportDatabaseError(it)
            0
        }

    /**
     * Applies the same rule across all sessions: only the `limit` highest span_ids in the whole
     * table survive, whatever session they belong to.
     */
    override fun trimSpans(limit: Int) {
        kotlin.runCatching {
            getDatabase().delete(
                "apm_compose_spans",
                "span_id NOT IN (SELECT span_id FROM apm_compose_spans ORDER BY span_id DESC  LIMIT ?)",
                arrayOf(limit.toString())
            )
        }.onFailure {
            reportDatabaseError(it)
        }
    }

    override fun deleteAllSpans() {
        kotlin.runCatching {
            getDatabase().delete("apm_compose_spans", null, null)
        }.onFailure {
            reportDatabaseError(it)
        }
    }

    /**
     * With no where clause this zeroes show_as_screen and the timing columns on every row; the
     * rows themselves are kept.
     */
    override fun resetSpanTimings() {
        kotlin.runCatching {
            getDatabase().update(
                "apm_compose_spans",
                ContentValues().apply {
                    put("show_as_screen", 0)
                    put("start_timestamp_micros", 0)
                    put("duration_micros", 0)
                },
                null,
                null
            )
        }.onFailure { reportDatabaseError(it) }
    }

    /**
     * Each error goes both to the internal logger and to non-fatal diagnostics, under the same
     * message.
     */
    private fun reportDatabaseError(it: Throwable) {
        logger.logError("ComposeSpans Database error", it)
        IBGDiagnostics.reportNonFatal(it, "ComposeSpans Database error")
    }

    /**
     * The database is requested from the manager on each call rather than kept in a field.
     */
    private fun getDatabase(): SQLiteDatabaseWrapper = databaseManager.openDatabase()
}
