/*
 * readThreadBlocks splits the dump into thread blocks. A block opens at a header line and closes
 * at a blank line. Group lines and frame lines inside it are kept, and all other lines are
 * ignored. parse turns each block into a thread entry. It builds the error from the first main
 * block, so the main thread's frames appear both there and in its thread entry.
 */
package ai.belmetor.bganr

import java.io.InputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads an ANR trace (the thread dump the system keeps with an exit record) into the report's
 * JSON: the error, shaped like a crash's, with the main thread's frames as its stack trace, and
 * the dumped threads.
 */
internal class DataBlockStorage {

    fun parse(inputStream: InputStream, title: String, message: String): Pair<JSONObject, JSONArray> {
        val blocks = readThreadBlocks(inputStream)
        // With no main block, the location is null and the error's stack trace holds only the
        // title line.
        val main = blocks.firstOrNull { it.isMain }
        val threads = JSONArray().apply {
            blocks.forEach { block ->
                put(
                    JSONObject()
                        .put("threadName", block.name)
                        .put("threadId", block.id)
                        .put("threadPriority", block.priority)
                        .put("threadState", block.state)
                        .put("threadGroup", block.group)
                        .put("isMain", block.isMain)
                        .put("isCrashing", block.isMain)
                        .put("stackTrace", block.frames.joinToString("\n") { "\t$it" })
                )
            }
        }
        // The location is the first "at " frame without its prefix, so "- " lock lines and
        // "native: " frames are skipped; for frames ["native: #00 x", "at a.B.c(B.java:5)"], it is
        // "a.B.c(B.java:5)".
        val error = JSONObject()
            .put("name", ERROR_NAME)
            .put("exception", title)
            .put("message", message)
            .put("location", main?.frames?.firstOrNull { it.startsWith("at ") }?.removePrefix("at "))
            .put("stackTrace", main?.frames.orEmpty().joinToString("\n", prefix = "$title\n") { "\t$it" })
        // The dropped and terminated counts are always 0.
        val stackTrace = JSONObject()
            .put("error", error)
            .put("droppedThreads", 0)
            .put("terminatedThreads", 0)
        return stackTrace to threads
    }

    private class ThreadBlock(
        val name: String,
        val priority: Int?,
        val id: Int?,
        val state: String?,
    ) {
        var group: String? = null
        val frames = mutableListOf<String>()
        /**
         * A block counts as main if its tid is 1 or its name is "main".
         */
        val isMain: Boolean
            get() = id == 1 || name == "main"
    }

    private fun readThreadBlocks(inputStream: InputStream): List<ThreadBlock> {
        val blocks = mutableListOf<ThreadBlock>()
        var current: ThreadBlock? = null
        // useLines closes the reader, and with it the given stream, once reading ends.
        inputStream.bufferedReader().useLines { lines ->
            lines.forEach { line ->
                val header = HEADER.find(line)
                val trimmed = line.trim()
                when {
                    // A header always opens a new block, even if the previous block had no blank
                    // line after it.
                    header != null -> current = ThreadBlock(
                        name = header.groupValues[1],
                        priority = header.groupValues[2].toIntOrNull(),
                        id = header.groupValues[3].toIntOrNull(),
                        state = header.groupValues[4].ifEmpty { null },
                    ).also { blocks.add(it) }

                    // After a blank line, frame lines are dropped until the next header.
                    trimmed.isEmpty() -> current = null
                    trimmed.startsWith("| group=") ->
                        current?.group = GROUP.find(trimmed)?.groupValues?.get(1)

                    trimmed.startsWith("at ") || trimmed.startsWith("- ") || trimmed.startsWith("native: ") ->
                        current?.frames?.add(trimmed)
                }
            }
        }
        return blocks
    }

    private companion object {
        const val ERROR_NAME = "ANRError"
        /**
         * The header must start the line, so indented lines never match; "\"main\" prio=5 tid=1
         * Blocked" gives name main, priority 5, id 1 and state Blocked, and a missing state leaves
         * group 4 empty, which becomes null.
         */
        val HEADER = Regex("^\"(.*)\"(?: daemon)? prio=(\\d+) tid=(\\d+) ?(\\S*)")
        val GROUP = Regex("group=\"([^\"]*)\"")
    }
}
