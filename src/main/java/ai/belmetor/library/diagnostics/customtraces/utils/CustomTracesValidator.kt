package ai.belmetor.library.diagnostics.customtraces.utils

import ai.belmetor.library.diagnostics.containsBelmetorFrame
import ai.belmetor.library.util.BelmetorSDKLogger

internal object CustomTracesValidator {
    private const val MAX_NAME_LENGTH = 150

    /**
     * Only the SDK's own code records traces.
     */
    fun validateStackTrace(stackTrace: Array<StackTraceElement>): Boolean = containsBelmetorFrame(stackTrace)

    /**
     * The trimmed name, or null when it is blank or longer than [MAX_NAME_LENGTH].
     */
    fun validateName(name: String): String? {
        val trimmed = name.trim()
        if (trimmed.isEmpty() || trimmed.length > MAX_NAME_LENGTH) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Trace name \"$name\" is blank or longer than $MAX_NAME_LENGTH characters")
            return null
        }
        return trimmed
    }

    fun validateTimes(startTime: Long, endTime: Long): Boolean = startTime > 0 && endTime > startTime
}
