/*
 * Extensions that log strings and Result failures under one shared tag; the reporting variants
 * also pass each failure to InstabugCore.reportError, and the JvmName wrappers expose the string
 * loggers to Java as static functions.
 */
package ai.belmetor.commons.logging

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.util.BelmetorSDKLogger

/**
 * Returns the success value, or reports and logs the failure and returns default.
 */
fun <R> Result<R>.getOrReportError(
    default: R,
    message: String,
    withThrowable: Boolean = false
): R = runOrReportError(message, withThrowable).getOrDefault(default)

/**
 * Unlike the generic overload, attaches the throwable to the log by default.
 */
fun Result<Unit>.getOrReportError(
    message: String,
    withThrowable: Boolean = true
) = getOrReportError(Unit, message, withThrowable)

fun String.logError(throwable: Throwable? = null) {
    if (throwable != null) {
        BelmetorSDKLogger.e("BELMETOR-CR", this, throwable)
    } else {
        BelmetorSDKLogger.e("BELMETOR-CR", this)
    }
}

fun String.logDebug() {
    BelmetorSDKLogger.d("BELMETOR-CR", this)
}

fun String.logVerbose() {
    BelmetorSDKLogger.v("BELMETOR-CR", this)
}

fun String.logWarning() {
    BelmetorSDKLogger.w("BELMETOR-CR", this)
}

fun String.logError() {
    BelmetorSDKLogger.e("BELMETOR-CR", this)
}

fun <T> Result<T>.runOrLogError(message: String) = onFailure {
    message.logError()
}

/**
 * Reports first, then logs; the cause's message is appended directly, so 'Save failed: ' with
 * 'disk full' gives 'Save failed: disk full'.
 */
fun <R> Result<R>.runOrReportError(
    message: String,
    withThrowable: Boolean = false
) = onFailure {
    InstabugCore.reportError(it, "$message${it.message ?: ""}")
}.onFailure { throwable ->
    "$message${throwable.message ?: ""}".logError(
        throwable.takeIf { withThrowable }
    )
}

@JvmName("logDebugMessage")
fun logDebug(message: String) = message.logDebug()

@JvmName("logVerboseMessage")
fun logVerbose(message: String) = message.logVerbose()

@JvmName("logErrorMessage")
fun logError(message: String, throwable: Throwable? = null) = message.logError(throwable)
