@file:JvmName("ResultExtKt")

package ai.belmetor.library.util.extenstions

import ai.belmetor.library.core.InstabugCore

/**
 * If this [Result] indicates an exception, it runs [runOrLogAndReport] to log and report it, then
 * returns the fallback, otherwise it returns the success value of this [Result].
 * @receiver The [Result] to run.
 * @param fallback The fallback value to return if the [Result] indicates an [Exception].
 * @param message The log message to use in case of an [Exception].
 * @param withThrowable whether to pass the [Exception] to the error log or not. Default is `false`.
 * @param tag The tag to use in log messages. Default is "BELMETOR-Core".
 *
 */
internal inline fun <R> Result<R>.getOrLogAndReport(
    fallback: R,
    message: String,
    withThrowable: Boolean = false,
    tag: String = "BELMETOR-Core",
): R = runOrLogAndReport(message, withThrowable, tag).getOrDefault(fallback)

/**
 * If this [Result] indicates an exception, it logs the error message, reports error using [InstabugCore.reportError],
 * then returns it as is, otherwise it returns this [Result] as is.
 * @receiver The [Result] to run.
 * @param message The log message to use in case of an [Exception].
 * @param withThrowable whether to pass the [Exception] to the error log or not. Default is `false`.
 * @param tag The tag to use in log messages. Default is "BELMETOR-Core".
 *
 */
internal inline fun <R> Result<R>.runOrLogAndReport(
    message: String,
    withThrowable: Boolean = false,
    tag: String = "BELMETOR-Core",
) = apply {
    // The error is reported before it is logged. A successful Result passes through untouched.
    val exception = exceptionOrNull()
    exception?.let {
        InstabugCore.reportError(it, "$message ${it.message ?: ""}")
    }
    // withThrowable only affects the log line. The report always receives the exception.
    exceptionOrNull()?.let {
        logError(
            "$message${it.message ?: ""}",
            if (withThrowable) it else null,
            tag
        )
    }
}
