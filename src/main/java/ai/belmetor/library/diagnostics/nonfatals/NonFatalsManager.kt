/*
 * Records the SDK's own non-fatal errors in the diagnostics database. reportNonFatal captures the
 * error and the time on the caller's thread, then a queued task either stores the report or, if
 * the database can't be opened yet, keeps it in memory. flushNonFatals later stores the kept
 * reports and clearPendingNonFatals drops them. Storing finds or inserts the non_fatal row for the
 * error's location and then adds one occurrence row under its id.
 */
package ai.belmetor.library.diagnostics.nonfatals

import ai.belmetor.library.diagnostics.diagnostics_db.DiagnosticsDbManager
import ai.belmetor.library.internal.storage.cache.dbv2.IBGContentValues
import ai.belmetor.library.internal.storage.cache.dbv2.IBGWhereArg
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.PoolProvider
import java.util.UUID

/**
 * Stores each non-fatal once in the non_fatal table (same type, class, method and line) and every
 * report of it as a row of non_fatal_occurrence. All work runs in order on one IO queue.
 */
internal class NonFatalsManager(private val database: () -> DiagnosticsDbManager) : NonFatalsHandler {

    /**
     * Holds reports that wait for the database; every access locks on the list.
     */
    private val pendingNonFatals = mutableListOf<NonFatal>()

    override fun reportNonFatal(throwable: Throwable, message: String?) {
        // Errors of the diagnostics database itself are only logged, so a failing store can't
        // report itself again and again.
        if (Thread.currentThread().stackTrace.any { it.className.startsWith(DB_MANAGER) }) return
        // The report is built before queueing, so reportedAt is the time of the report, not the
        // time the task runs.
        val nonFatal = NonFatal.from(throwable, message, System.currentTimeMillis())
        PoolProvider.postOrderedIOTask(EXECUTOR_KEY) {
            val db = openDatabase()
            if (db == null) {
                synchronized(pendingNonFatals) { pendingNonFatals.add(nonFatal) }
            } else {
                store(db, nonFatal)
            }
        }
    }

    override fun clearPendingNonFatals() {
        PoolProvider.postOrderedIOTask(EXECUTOR_KEY) {
            synchronized(pendingNonFatals) { pendingNonFatals.clear() }
        }
    }

    override fun flushNonFatals() {
        PoolProvider.postOrderedIOTask(EXECUTOR_KEY) {
            // While the database still can't be opened, the pending reports stay in the list for a
            // later flush.
            val db = openDatabase() ?: return@postOrderedIOTask
            // The list is copied and cleared under the lock, and the reports are stored outside
            // it.
            val pending = synchronized(pendingNonFatals) {
                pendingNonFatals.toList().also { pendingNonFatals.clear() }
            }
            pending.forEach { store(db, it) }
        }
    }

    /**
     * Null while the SDK has no application context to open the database with.
     */
    private fun openDatabase(): DiagnosticsDbManager? =
        try {
            // Only IllegalStateException becomes null; any other exception from database() ends
            // the queued task.
            database()
        } catch (e: IllegalStateException) {
            null
        }

    private fun store(db: DiagnosticsDbManager, nonFatal: NonFatal) {
        try {
            // Reports match on type, class, method and line only, so a later report with another
            // message reuses the row and keeps the first message.
            var id = findNonFatalId(db, nonFatal)
            if (id == -1L) {
                val values = IBGContentValues().apply {
                    put("exception_type", nonFatal.exceptionType, false)
                    put("declaring_class", nonFatal.declaringClass, false)
                    put("file_name", nonFatal.fileName, false)
                    put("method_name", nonFatal.methodName, false)
                    put("message", nonFatal.message, false)
                    put("stackTrace", nonFatal.stackTrace, false)
                    put("line_number", nonFatal.lineNumber, false)
                }
                id = db.insertOrIgnore("non_fatal", null, values)
            }
            // Without a parent id no occurrence can be written, so the report is dropped.
            if (id == -1L) return
            val occurrence = IBGContentValues().apply {
                put("non_fatal_id", id, false)
                put("reported_at", nonFatal.reportedAt, false)
                // Each occurrence gets its own random UUID.
                put("uuid", UUID.randomUUID().toString(), false)
            }
            db.insertOrIgnore("non_fatal_occurrence", null, occurrence)
        } catch (e: Exception) {
            // Failures are only logged and not reported again, so a failing store can't feed
            // itself.
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't store a non-fatal: ${e.message}")
        }
    }

    private fun findNonFatalId(db: DiagnosticsDbManager, nonFatal: NonFatal): Long {
        val args = listOf(
            IBGWhereArg(nonFatal.exceptionType, false),
            IBGWhereArg(nonFatal.declaringClass, false),
            IBGWhereArg(nonFatal.methodName, false),
            IBGWhereArg(nonFatal.lineNumber.toString(), false),
        )
        // No matching row, or a null cursor, gives -1, the same value store checks for.
        return db.query(
            "non_fatal",
            arrayOf("id"),
            "exception_type = ? AND declaring_class = ? AND method_name = ? AND line_number = ?",
            args,
            null,
            null,
            null,
        )?.use { if (it.moveToFirst()) it.getLong(0) else -1L } ?: -1L
    }

    /**
     * A reported non-fatal, located at the first frame of its stack trace.
     */
    private class NonFatal(
        val exceptionType: String,
        val declaringClass: String,
        val fileName: String,
        val methodName: String,
        val lineNumber: Int,
        val message: String,
        val stackTrace: String,
        val reportedAt: Long,
    ) {
        companion object {
            fun from(throwable: Throwable, message: String?, reportedAt: Long): NonFatal {
                // The top frame locates the error. A throwable with an empty stack trace gets
                // empty strings and line -1, so every such report of one exception type shares a
                // row; the message argument wins over the throwable's own message.
                val frame = throwable.stackTrace.firstOrNull()
                return NonFatal(
                    exceptionType = throwable.javaClass.name,
                    declaringClass = frame?.className ?: "",
                    fileName = frame?.fileName ?: "",
                    methodName = frame?.methodName ?: "",
                    lineNumber = frame?.lineNumber ?: -1,
                    message = message ?: throwable.message ?: "",
                    stackTrace = throwable.stackTraceToString(),
                    reportedAt = reportedAt,
                )
            }
        }
    }

    private companion object {
        const val EXECUTOR_KEY = "non-fatals"
        /**
         * reportNonFatal skips any call whose stack has a frame whose class name starts with this
         * name, which also covers nested classes such as DiagnosticsDbManager$1.
         */
        val DB_MANAGER: String = DiagnosticsDbManager::class.java.name
    }
}
