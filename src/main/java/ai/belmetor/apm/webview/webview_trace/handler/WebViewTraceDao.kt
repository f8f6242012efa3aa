/*
 * Persists web view trace rows in SQLite, reads them back by UI trace, and trims them per session
 * or across the table. Each operation opens the database through databaseManager and runs inside
 * runCatching. On failure it logs the error, reports it as a non-fatal, and returns a fallback
 * (-1, null or 0) instead of throwing. Models are turned into ContentValues by the injected mapper
 * together with their trace id, and cursors are read by the injected parser and closed here.
 */
package ai.belmetor.apm.webview.webview_trace.handler

import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.webview.webview_trace.model.WebViewCacheModel
import ai.belmetor.apm.webview.webview_trace.model.WebViewCacheModelParser
import ai.belmetor.apm.webview.webview_trace.model.WebViewCacheValuesMapper
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.parse.Parser

import android.content.ContentValues
import android.database.Cursor

internal class WebViewTraceDao @JvmOverloads constructor(
    private val databaseManager: DatabaseManager,
    private val logger: InternalLogger,
    private val mapper: Mapper<Pair<WebViewCacheModel, Long>, ContentValues> =
        WebViewCacheValuesMapper(),
    private val parser: Parser<Cursor?, List<WebViewCacheModel>?> =
        WebViewCacheModelParser(),
) : WebViewTraceDataSource {

    /**
     * Returns the new row id, or -1 when the insert call throws.
     */
    override fun insertTrace(webViewModel: WebViewCacheModel, traceId: Long): Long =
        getDatabase().run {
            runCatching {
                insert(
                    "apm_web_view_trace",
                    null,
                    mapper.map(webViewModel to traceId),
                )
            }.onFailure { logError(it) }.getOrNull() ?: -1
        }

    /**
     * Looks up the session_id of the UI trace with this id. The result is null if no row matches,
     * the column is absent or the query fails. readSessionId closes the cursor.
     */
    override fun getSessionId(traceId: Long) = getDatabase().run {
        runCatching {
            query(
                "apm_ui_traces",
                arrayOf("session_id"),
                "id = ?",
                arrayOf(traceId.toString()),
                null,
                null,
                null,
            )?.readSessionId()
        }.onFailure { logError(it) }.getOrNull()
    }

    override fun getTracesByUiTraceId(traceId: Long) = getDatabase().run {
        runCatching {
            query(
                "apm_web_view_trace",
                null,
                "ui_trace_id = ?",
                arrayOf(traceId.toString()),
                null,
                null,
                null,
            ).let { cursor ->
                try {
                    parser.parse(cursor)
                } finally {
                    // Closing in finally releases the cursor even when parsing throws; a null
                    // cursor is handed to the parser as is.
                    cursor?.close()
                }
            }
        }.onFailure { logError(it) }.getOrNull()
    }

    override fun deleteTracesBySession(sessionId: String, limit: Int): Int =
        getDatabase().run {
            runCatching {
                // Binds the session id to both subqueries and limit to the LIMIT, in placeholder
                // order; with limit 10, all of the session's web view traces except the 10 highest
                // ids are deleted.
                getDatabase().delete(
                    "apm_web_view_trace",
                    buildSessionFilter(),
                    arrayOf(sessionId, sessionId, limit.toString()),
                )
            }.onFailure { logError(it) }.getOrNull() ?: 0
        }

    override fun deleteOldTraces(limit: Int): Int =
        getDatabase().run {
            runCatching {
                // Keeps the `limit` highest ids across the whole table and deletes the rest;
                // returns the deleted count, or 0 on failure.
                getDatabase().delete(
                    "apm_web_view_trace",
                    buildOldTracesFilter(),
                    arrayOf(limit.toString()),
                )
            }.onFailure { logError(it) }.getOrNull() ?: 0
        }

    private fun Cursor.readSessionId(): String? {
        try {
            // An empty result gives null, and the cursor is closed on every path.
            if (!moveToFirst()) return null

            val index = getColumnIndex("session_id")
            return if (index >= 0) getString(index) else null
        } finally {
            close()
        }
    }

    override fun clearAll() {
        getDatabase().run {
            runCatching {
                // A null where-clause deletes every row of the table; failures are only logged.
                delete("apm_web_view_trace", null, null)
            }.onFailure { logError(it) }
        }
    }

    private fun getDatabase(): SQLiteDatabaseWrapper =
        databaseManager.openDatabase()

    private fun logError(throwable: Throwable) {
        logger.error(
            "APM WebViewTraces Database error", throwable,
        )
        IBGDiagnostics.reportNonFatal(
            throwable,
            "APM WebViewTraces Database error",
        )
    }

    // Keeps only the newest `limit` traces of the session's UI traces
    private fun buildSessionFilter(): String {
        val qualifiedTraceId = "apm_web_view_trace.id"
        val qualifiedUiTraceId = "apm_ui_traces.id"
        val qualifiedUiTraceRef = "apm_web_view_trace.ui_trace_id"
        val qualifiedSessionId = "apm_ui_traces.session_id"

        val uiTraceSubquery =
            "SELECT id FROM apm_ui_traces WHERE session_id = ? "

        // Ordering by id DESC treats higher ids as newer.
        val joinSubquery =
            "SELECT $qualifiedTraceId FROM apm_web_view_trace INNER JOIN apm_ui_traces ON $qualifiedUiTraceRef = $qualifiedUiTraceId WHERE $qualifiedSessionId = ? ORDER BY $qualifiedTraceId DESC  LIMIT ?"

        return "ui_trace_id IN ($uiTraceSubquery) AND id NOT IN ($joinSubquery)"
    }

    private fun buildOldTracesFilter(): String {
        val subquery =
            "SELECT id FROM apm_web_view_trace ORDER BY id DESC  LIMIT ?"
        // With limit 0 the subquery yields nothing, so every row matches and is deleted; in SQLite
        // a negative limit is unbounded, so nothing is deleted.
        return "id NOT IN ($subquery)"
    }
}
