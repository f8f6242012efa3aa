package ai.belmetor.library.logging.disklogs

import ai.belmetor.library.model.LogEntry
import ai.belmetor.library.model.SessionInfo

/**
 * Buffers the SDK's log lines and hands them to the [diskOperator] every [MAX_BUFFERED_LINES]
 * lines, or up to a given time with [writeLogsUntil]. Runs on the logs executor only.
 */
class BufferedLogWriter(private val diskOperator: LogWriterContract) {
    private val pending = ArrayList<Pair<Long, String>>()
    private var interrupted = false

    fun writeLog(level: String?, message: String?, tag: String?, timestamp: Long) {
        val line = LogEntry.Builder().withLevel(level).withMessage(message).withTag(tag)
            .withTimestamp(timestamp).build().toString()
        add(timestamp, line)
    }

    fun writeLogEntry(sessionInfo: SessionInfo) {
        add(System.currentTimeMillis(), sessionInfo.toString())
    }

    private fun add(timestamp: Long, line: String) {
        if (interrupted) return
        pending.add(timestamp to line)
        if (pending.size >= MAX_BUFFERED_LINES) flush(Long.MAX_VALUE, false)
    }

    /**
     * Writes at once, synced to the device, every buffered line logged at or before [timestamp].
     */
    fun writeLogsUntil(timestamp: Long) {
        if (interrupted) return
        flush(timestamp, true)
    }

    private fun flush(until: Long, force: Boolean) {
        val lines = pending.filter { it.first <= until }
        if (lines.isEmpty()) return
        pending.removeAll(lines.toSet())
        val builder = StringBuilder()
        lines.forEach { builder.append(it.second) }
        diskOperator.write(force, builder)
    }

    /**
     * Drops the buffered lines and stops writing.
     */
    fun interrupt() {
        interrupted = true
        pending.clear()
    }

    companion object {
        const val MAX_BUFFERED_LINES = 10
    }
}
