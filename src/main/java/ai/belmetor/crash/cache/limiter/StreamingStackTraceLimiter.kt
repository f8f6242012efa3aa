/*
 * Shortens an oversized crash message like the chunked limiter, but also finds the stack trace key
 * when it straddles two chunks. Each call starts with reset. appendChunks then passes each chunk
 * to processChunk, which copies text before the key unchanged. The chunk holding the key and every
 * later chunk go to appendStackTrace, which counts escaped tabs and stops at a quote or past the
 * thread limit. appendTrailer closes the message with the thread counts from the tail, or with a
 * bare brace.
 */
package ai.belmetor.crash.cache.limiter

import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import java.util.regex.Pattern

internal class StreamingStackTraceLimiter : CrashMessageLimiter() {
    private val messageBuilder = StringBuilder()
    /**
     * Holds up to 11 trailing characters while the key is still unseen. These are joined to the
     * next chunk and are not yet appended.
     */
    private var pendingFragment = ""

    private var insideStackTrace = false
    private var limitReached = false
    /**
     * Once this is true, chunks skip the key search and go straight to the stack trace scan.
     */
    private var stackTraceFound = false
    private var delimiterCount = 0

    override fun getLimitedCrashMessage(
        id: String,
        database: SQLiteDatabaseWrapper,
        crashMessageLength: Long,
    ): String {
        // Clears the flags and builder left by an earlier call, since the instance keeps them as
        // fields.
        reset()

        appendChunks(id, database, crashMessageLength)
        appendTrailer(id, database, crashMessageLength)

        return messageBuilder.toString().also { messageBuilder.clear() }
    }

    private fun reset() {
        pendingFragment = ""
        insideStackTrace = false
        limitReached = false
        stackTraceFound = false
        delimiterCount = 0
        messageBuilder.clear()
    }

    private fun appendChunks(crashId: String, database: SQLiteDatabaseWrapper, crashMessageLength: Long) {
        var currentPosition = 0L

        while (!limitReached && currentPosition < crashMessageLength) {
            val remainingLength = crashMessageLength - currentPosition
            val chunkLength = minOf(remainingLength, MAX_CHUNK_CHAR_COUNT)
            val endPosition = currentPosition + chunkLength

            val chunk = queryMessagePart(database, crashId, currentPosition + 1, endPosition)
            processChunk(chunk)

            currentPosition = endPosition
        }

        // Closes the stack trace string and its object. The trailer either follows this comma with
        // the thread counts or strips it.
        messageBuilder.append("\"},")
    }

    private fun appendTrailer(crashId: String, database: SQLiteDatabaseWrapper, crashMessageLength: Long) {
        runCatching {
            // If the tail query fails, the comma from appendChunks is dropped and "}" is appended.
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

    private fun processChunk(chunk: String) {
        val completeChunk = prependPendingFragment(chunk) ?: return

        stackTraceFound = true
        val startIndex = findStackTraceStart(completeChunk)
        appendStackTrace(completeChunk, startIndex)
    }

    private fun prependPendingFragment(chunk: String): String? {
        if (stackTraceFound) {
            return chunk
        }

        val fragmentWithChunk = pendingFragment + chunk
        return if (fragmentWithChunk.contains(STACK_TRACE_KEY)) {
            pendingFragment = ""
            fragmentWithChunk
        } else {
            bufferFragment(fragmentWithChunk)
            null
        }
    }

    // Holds back the last characters so a key split across two chunks is still found.
    private fun bufferFragment(fragmentWithChunk: String) {
        // The hold-back is 11 characters, one less than the 12-char key. A first 50,000-char chunk
        // without the key appends 49,989 chars and keeps 11, while a 7-char remainder is kept
        // whole.
        if (fragmentWithChunk.length > STACK_TRACE_KEY.length - 1) {
            val balancedFragment = fragmentWithChunk.dropLast(STACK_TRACE_KEY.length - 1)
            messageBuilder.append(balancedFragment)
            pendingFragment = fragmentWithChunk.takeLast(STACK_TRACE_KEY.length - 1)
        } else {
            pendingFragment = fragmentWithChunk
        }
    }

    private fun findStackTraceStart(chunk: String): Int {
        if (insideStackTrace) {
            return 0
        }

        val stackTraceIndex = chunk.indexOf(STACK_TRACE_KEY)

        return if (stackTraceIndex != -1) {
            // Counting starts 15 characters past the key's first character, so the quotes inside
            // the key are not counted as delimiters.
            stackTraceIndex + STACK_TRACE_VALUE_OFFSET
        } else {
            // This covers the case where the key lay in an earlier chunk and no escaped tab has
            // been seen yet: counting starts at index 0 of this chunk.
            0
        }
    }

    private fun appendStackTrace(chunk: String, startIndex: Int) {
        val stackTraceThreadLimit = CommonsLocator.threadingLimitsProvider
            .maxErrorBackgroundThreadCountConstraint

        for (i in chunk.indices) {
            val c = chunk[i]
            val isDelimiter = isDelimiter(c, chunk, i)

            if (i >= startIndex && isDelimiter) {
                delimiterCount++

                when {
                    // A quote ends the value. With a limit of 3, the fourth escaped tab also stops
                    // the copy here, and the stopping character is not appended.
                    c == '"' || delimiterCount > stackTraceThreadLimit -> {
                        limitReached = true
                        insideStackTrace = false
                        break
                    }

                    else -> {
                        insideStackTrace = true
                        messageBuilder.append(c)
                    }
                }
            } else {
                messageBuilder.append(c)
            }
        }
    }

    private fun isDelimiter(c: Char, chunk: String, i: Int): Boolean {
        // Only the backslash of an escaped tab counts, and the 't' after it is copied by the else
        // branch. A backslash that is the last character of a chunk is never counted.
        return (c == '\\' && i + 1 < chunk.length && chunk[i + 1] == 't') || c == '"'
    }

    private fun appendThreadCounts(tail: String) {
        val pattern = Pattern.compile("(\"$DROPPED_THREADS\":\\d+),(\"$TERMINATED_THREADS\":\\d+)")
        val matcher = pattern.matcher(tail)
        // A tail without the pair ends the same way as appendTrailer's failure path: the comma is
        // dropped and a brace is added.
        if (matcher.find()) {
            matcher.group(1)?.let { messageBuilder.append("$it,") }
            matcher.group(2)?.let { messageBuilder.append("$it}") }
        } else {
            if (messageBuilder.isNotEmpty() && messageBuilder.last() == ',') {
                messageBuilder.setLength(messageBuilder.length - 1)
            }
            messageBuilder.append("}")
        }
    }

    companion object {
        private const val STACK_TRACE_KEY = "\"stackTrace\""
        private const val STACK_TRACE_VALUE_OFFSET = 15
        private const val DROPPED_THREADS = "droppedThreads"
        private const val TERMINATED_THREADS = "terminatedThreads"
    }
}
