/*
 * Runs a block under runCatching and handles a failure by logging it and, in some helpers,
 * reporting it. The message is built from an optional prefix plus the exception message.
 */
package ai.belmetor.library.util.extenstions

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.BelmetorSDKLogger

internal inline fun <RET> RET.alsoSafely(
    tag: String = "BELMETOR-Core",
    errorMessage: String? = null,
    reportNonFatal: Boolean = false,
    callback: (RET) -> Unit
): RET {
    // A failure in the callback is swallowed and the receiver is returned unchanged. It is
    // reported only when reportNonFatal is set.
    runCatching {
        callback(this)
    }
        .onFailure {
            val cause = constructErrorMessage(errorMessage, it)
            BelmetorSDKLogger.e(tag, cause, it)
            if (reportNonFatal) {
                InstabugCore.reportError(it, cause)
            }
        }
    return this
}

inline fun <T1, T2> T1.runOrLogError(
    tag: String = "BELMETOR-Core",
    errorMessage: String? = null,
    function: (T1) -> T2
): Result<T2> = runCatching {
    function.invoke(this)
}.onFailure {
    val cause = constructErrorMessage(errorMessage, it)
    InstabugCore.reportError(it, cause)
    BelmetorSDKLogger.e(tag, cause, it)
}

internal inline fun <V1, V2> V1.runOrLogVerbose(message: String, func: (V1) -> V2) =
    runCatching {
        func.invoke(this)
    }
        .onFailure {
            // Only the fixed message is logged, at verbose level; the exception is neither logged
            // nor reported.
            BelmetorSDKLogger.v("BELMETOR-Core", message)
        }

/**
 * "Write failed: " with "disk full" gives "Write failed: disk full". With no prefix, the exception
 * message is used alone, or "" if it is null too.
 */
fun constructErrorMessage(errorMessage: String?, e: Throwable) = errorMessage?.let {
    errorMessage + (e.message ?: "")
} ?: e.message ?: ""

internal fun logWarning(errorMessage: String, tag: String = "BELMETOR-Core") {
    BelmetorSDKLogger.w(tag, errorMessage)
}
