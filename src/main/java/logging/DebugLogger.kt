package logging

import android.util.Log

/**
 * Logging utilities that only write to the log when logging is enabled.
 */
object DebugLogger {

    /**
     * Fixed at false, so logInfo and logWarning always return before writing anything.
     */
    private val enabled = false

    /**
     * Logs an informational message with optional throwable.
     * Only logs when logging is enabled.
     *
     * @param tag The tag for the log message
     * @param message The log message
     * @param throwable Optional throwable to include in the log
     */
    fun logInfo(tag: String?, message: String, throwable: Throwable? = null) {
        if (!enabled) return
        Log.i(tag, message, throwable)
    }

    /**
     * Logs a warning message with optional throwable.
     * Only logs when logging is enabled.
     *
     * @param tag The tag for the log message
     * @param message The log message
     * @param throwable Optional throwable to include in the log
     */
    fun logWarning(tag: String?, message: String, throwable: Throwable? = null) {
        if (!enabled) return
        Log.w(tag, message, throwable)
    }
}
