/*
 * Shortens an oversized crash message by copying the stored text chunk by chunk until the stack
 * trace value ends or passes the thread limit, then adds the dropped and terminated thread counts
 * taken from the message tail. getLimitedCrashMessage runs appendChunks and then appendTrailer
 * over one shared builder. The scan flags are fields, so their state carries from one chunk to the
 * next and a stack trace split across two chunks keeps its count.
 */
package ai.belmetor.crash.cache.limiter

import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import java.util.regex.Pattern

internal class ChunkedStackTraceLimiter : CrashMessageLimiter() {
    private val messageBuilder = StringBuilder()
    private var insideStackTrace = false
    private var delimiterCount = 0
    private var limitReached = false

    override fun getLimitedCrashMessage(
        id: String,
        database: SQLiteDatabaseWrapper,
        crashMessageLength: Long,
    ): String {
        appendChunks(id, database, crashMessageLength)
        appendTrailer(id, database, crashMessageLength)

        return messageBuilder.toString().also { messageBuilder.clear() }
    }

    private fun appendChunks(crashId: String, database: SQLiteDatabaseWrapper, crashMessageLength: Long) {
        var currentPosition = 0L

        // Positions are 0-based offsets here and become 1-based for substr. For a 160,000-char
        // message the chunks are 1–50,000, 50,001–100,000, 100,001–150,000 and 150,001–160,000,
        // unless the limit stops the loop earlier.
        while (!limitReached && currentPosition < crashMessageLength) {
            val remainingLength = crashMessageLength - currentPosition
            val chunkLength = minOf(remainingLength, MAX_CHUNK_CHAR_COUNT)
            val endPosition = currentPosition + chunkLength

            val chunk = queryMessagePart(database, crashId, currentPosition + 1, endPosition)
            appendLimitedStackTrace(chunk)

            currentPosition = endPosition
        }

        // Closes the cut stack trace string and its object. appendTrailer either follows this
        // comma with the thread counts or strips it.
        messageBuilder.append("\"},")
    }

    private fun appendTrailer(crashId: String, database: SQLiteDatabaseWrapper, crashMessageLength: Long) {
        // Any failure drops the comma from appendChunks and closes the message with "}";
        // matcher.group throws IllegalStateException when find matched nothing.
        runCatching {
            // This runs only for messages over 150,000 chars, so start stays positive. For 160,000
            // chars the tail covers positions 150,000–160,000 inclusive.
            val start = crashMessageLength - MAX_TAIL_CHAR_COUNT
            val tail = queryMessagePart(database, crashId, start, crashMessageLength)
            appendThreadCounts(tail)
        }.onFailure {
            if (messageBuilder.isNotEmpty() && messageBuilder.last() == ',') {
                messageBuilder.setLength(messageBuilder.length - 1)
            }
            messageBuilder.append("}")
        }
    }

    // Counts escaped tabs after the stack trace key; a quote or the thread limit stops the copy.
    private fun appendLimitedStackTrace(chunk: String) {
        var startIndex = chunk.indexOf(STACK_TRACE_KEY) + STACK_TRACE_KEY.length
        // A stack trace carried over from the previous chunk is counted from this chunk's first
        // character.
        if (insideStackTrace) startIndex = 0

        val stackTraceThreadLimit = CommonsLocator.threadingLimitsProvider
            .maxErrorBackgroundThreadCountConstraint

        for (i in chunk.indices) {
            val c = chunk[i]
            val isDelimiter = c == '\\' && i + 1 < chunk.length && chunk[i + 1] == 't' || c == '"'

            if (i >= startIndex && isDelimiter) {
                delimiterCount++

                if (c == '"' || delimiterCount > stackTraceThreadLimit) {
                    // With a limit of 3, the fourth escaped tab after the key stops the copy here,
                    // before its backslash is appended. A quote ends the value the same way.
                    limitReached = true
                    insideStackTrace = false
                    break
                } else {
                    insideStackTrace = true
                    messageBuilder.append(c)
                }
            } else {
                messageBuilder.append(c)
            }
        }
    }

    private fun appendThreadCounts(tail: String) {
        val pattern = Pattern.compile("(\"$DROPPED_THREADS\":\\d+),(\"$TERMINATED_THREADS\":\\d+)")
        val matcher = pattern.matcher(tail)
        matcher.find()

        // On a match the builder gains text such as "droppedThreads":5,"terminatedThreads":2}, and
        // that final brace closes the whole message.
        matcher.group(1)?.let { messageBuilder.append("$it,") }
        matcher.group(2)?.let { messageBuilder.append("$it}") }
    }

    companion object {
        private const val STACK_TRACE_KEY = "\"stackTrace\":\""
        private const val DROPPED_THREADS = "droppedThreads"
        private const val TERMINATED_THREADS = "terminatedThreads"
    }
}
