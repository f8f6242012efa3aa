/*
 * Reads a crash message from crashes_table by crash_id. It returns the message whole when it is at
 * most 150,000 characters and otherwise hands off to the subclass's getLimitedCrashMessage.
 * Subclasses read ranges through queryMessagePart, which uses SQLite substr so that only the
 * requested slice is loaded. Every query expects a row: an empty cursor fails require, and a null
 * cursor or null value fails the null checks.
 */
package ai.belmetor.crash.cache.limiter

import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import android.database.Cursor

internal abstract class CrashMessageLimiter {

    fun getCrashMessage(id: String, database: SQLiteDatabaseWrapper): String {
        val crashMessageLength = queryMessageLength(id, database)

        // A message of exactly 150,000 characters is still returned whole, while one of 150,001
        // characters goes to the limiter.
        return if (crashMessageLength <= MAX_CHAR_COUNT_TOTAL) {
            queryFullMessage(id, database)
        } else {
            getLimitedCrashMessage(id, database, crashMessageLength)
        }
    }

    protected abstract fun getLimitedCrashMessage(
        id: String,
        database: SQLiteDatabaseWrapper,
        crashMessageLength: Long,
    ): String

    protected fun queryMessagePart(
        database: SQLiteDatabaseWrapper,
        id: String,
        startPosition: Long,
        endPosition: Long,
    ): String {
        // substr takes a 1-based start and a length; both positions are inclusive
        val length = endPosition - startPosition + 1
        // For positions 1 and 50,000 the length is 50,000, which matches one full chunk.
        val columns =
            arrayOf("substr(crash_message, $startPosition, $length) as partial_message")

        val partialMessage = queryCursor(database, id, columns)?.use { cursor ->
            require(cursor.moveToFirst())
            cursor.getString(cursor.getColumnIndexOrThrow("partial_message"))
        }
        return checkNotNull(partialMessage) { "Something went wrong retrieving partial message for crash $id" }
    }

    private fun queryCursor(
        database: SQLiteDatabaseWrapper,
        crashId: String,
        columns: Array<String>,
    ): Cursor? {
        return database.query(
            "crashes_table",
            columns,
            "crash_id = ?",
            arrayOf(crashId),
            null,
            null,
            null,
        )
    }

    private fun queryFullMessage(crashId: String, database: SQLiteDatabaseWrapper): String {
        val columns = arrayOf("crash_message")
        val message = queryCursor(database, crashId, columns)?.use { cursor ->
            require(cursor.moveToFirst())
            cursor.getString(cursor.getColumnIndexOrThrow("crash_message"))
        }
        return checkNotNull(message) { "Something went wrong while retrieving crash $crashId message." }
    }

    private fun queryMessageLength(crashId: String, database: SQLiteDatabaseWrapper): Long {
        val columns = arrayOf("length(crash_message) as message_length")
        queryCursor(database, crashId, columns)?.use { cursor ->
            require(cursor.moveToFirst())
            // Returning from inside use still closes the cursor. The elvis branch runs only when
            // queryCursor gives null.
            return cursor.getLong(cursor.getColumnIndexOrThrow("message_length"))
        } ?: throw IllegalStateException("Cursor is null while retrieving message length")
    }

    companion object {
        /**
         * This tail size is below the cutoff, so for any limited message the tail start stays at
         * 140,001 or above.
         */
        internal const val MAX_TAIL_CHAR_COUNT = 10_000L
        internal const val MAX_CHUNK_CHAR_COUNT = 50_000L
        /**
         * The whole-message cutoff is three full chunks, or 150,000 characters.
         */
        internal const val MAX_CHAR_COUNT_TOTAL = MAX_CHUNK_CHAR_COUNT * 3
    }
}
