/*
 * Builds the JSON of an error report, either from a throwable or from an ANR title and message.
 * Both public constructors feed the private one, whose init takes one snapshot of all thread
 * stacks. The crashing and main threads are put first and kept, followed by at most the configured
 * number of other threads, and the number cut off goes into the message. consoleLogs and crashData
 * repackage the same data.
 */
package ai.belmetor.commons.threading

import ai.belmetor.commons.di.CommonsLocator
import ai.belmetor.library.model.ConsoleLog
import ai.belmetor.library.util.TimeUtils
import android.os.Looper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns a crash (a thread and its throwable) or an ANR (the main thread's stack with a title and
 * a message) into the report's JSON: [message] holds the "error" object followed by the counts
 * of dropped and terminated threads; [threads] describes the threads alive at capture time.
 */
class CrashJsonSource private constructor(
    errorName: String,
    exception: String,
    errorMessage: String?,
    stackTrace: String,
    location: String?,
    crashingThread: Thread?,
) {
    val message: JSONObject
    val threads: JSONArray?
    private val stackTraceText = stackTrace

    /**
     * The crash path: the crashing thread falls back to the one in threadState, and the location
     * is the throwable's top frame, or null when it has no frames.
     */
    constructor(
        threadState: ThreadState,
        descriptor: ThrowableDescriptor,
        crashingThread: Thread?,
    ) : this(
        errorName = descriptor.throwable.javaClass.name,
        exception = descriptor.throwable.toString(),
        errorMessage = descriptor.throwable.message,
        stackTrace = descriptor.throwable.stackTraceToString(),
        location = descriptor.throwable.stackTrace.firstOrNull()?.toString(),
        crashingThread = crashingThread ?: threadState.thread,
    )

    /**
     * The ANR path: the main thread counts as the crashing one, and its current stack, headed by
     * the title, is used as the stack trace.
     */
    constructor(type: Source.Type, error: ErrorSource) : this(
        errorName = type.errorName,
        exception = error.title,
        errorMessage = error.message,
        stackTrace = mainThreadTrace(error.title),
        location = Looper.getMainLooper().thread.stackTrace.firstOrNull()?.toString(),
        crashingThread = Looper.getMainLooper().thread,
    )

    init {
        val limit = CommonsLocator.threadingLimitsProvider.maxErrorBackgroundThreadCountConstraint
        // One snapshot serves both the thread list and each thread's frames, so the two always
        // agree.
        val all = Thread.getAllStackTraces()
        val mainThread = Looper.getMainLooper().thread
        // Sorting descending on a Boolean puts the crashing and main threads first, and the stable
        // sort keeps the other threads in map order.
        val (kept, dropped) = all.keys
            .sortedByDescending { it == crashingThread || it == mainThread }
            .let { sorted ->
                val firstOthers = sorted.indexOfFirst { it != crashingThread && it != mainThread }
                    .takeIf { it >= 0 } ?: sorted.size
                // For example, with 2 special threads, 250 others and a limit of 200, firstOthers
                // is 2, so 202 threads are kept and 50 dropped; with only 10 others, all 12 are
                // kept and 0 dropped.
                sorted.take(firstOthers + limit) to (sorted.size - firstOthers - limit).coerceAtLeast(0)
            }
        threads = JSONArray().apply {
            kept.forEach { thread ->
                put(
                    JSONObject()
                        .put("threadName", thread.name)
                        .put("threadId", thread.id)
                        .put("threadPriority", thread.priority)
                        .put("threadState", thread.state.name)
                        .put("threadGroup", thread.threadGroup?.name)
                        .put("isMain", thread == mainThread)
                        .put("isCrashing", thread == crashingThread)
                        .put("stackTrace", all[thread].orEmpty().joinToString("\n") { "\tat $it" })
                )
            }
        }
        // terminatedThreads counts the snapshot's threads that are no longer alive when this line
        // runs.
        message = JSONObject()
            .put(
                "error",
                JSONObject()
                    .put("name", errorName)
                    .put("exception", exception)
                    .put("message", errorMessage)
                    .put("location", location)
                    .put("stackTrace", stackTrace)
            )
            .put("droppedThreads", dropped)
            .put("terminatedThreads", all.keys.count { !it.isAlive })
    }

    /**
     * The same "error" payload as [message], under the name Java callers use.
     */
    fun getStackTrace(): JSONObject = message

    /**
     * The report's console: the error's stack trace as one entry of the device log.
     */
    fun consoleLogs(): JSONArray {
        val now = TimeUtils.currentTimeMillis()
        // A log-style timestamp; Locale.US keeps the digits and separators fixed whatever the
        // device locale is.
        val date = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(Date(now))
        return JSONArray().put(ConsoleLog(stackTraceText, date, now).toJson())
    }

    /**
     * The error and its threads in one object.
     */
    fun crashData(): JSONObject = JSONObject().put("error", message).put("threads", threads)

    sealed class ThreadState(val thread: Thread) {
        class Crashing(thread: Thread) : ThreadState(thread)
    }

    sealed class ThrowableDescriptor(val throwable: Throwable) {
        class Fatal(throwable: Throwable) : ThrowableDescriptor(throwable)

        class NonFatal(throwable: Throwable) : ThrowableDescriptor(throwable)
    }

    class Source {
        /**
         * errorName becomes the "name" of the error object.
         */
        enum class Type(val errorName: String) {
            CRASH("Crash"),
            ANR("ANRError"),
        }
    }

    sealed class ErrorSource(val title: String, val message: String?) {
        class ErrorData(title: String, message: String?) : ErrorSource(title, message)
    }

    private companion object {
        /**
         * The title line comes first, then one tab-indented "at" line for each main-thread frame.
         */
        fun mainThreadTrace(title: String): String =
            Looper.getMainLooper().thread.stackTrace.joinToString("\n", prefix = "$title\n") { "\tat $it" }
    }
}
