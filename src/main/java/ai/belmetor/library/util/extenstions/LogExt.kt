/*
 * Thin wrappers over BelmetorSDKLogger with the SDK's default tag; the thread-name variants put
 * the current thread's name before the message.
 */
@file:JvmName("LogExt")

package ai.belmetor.library.util.extenstions

import ai.belmetor.library.util.BelmetorSDKLogger

private const val DEFAULT_TAG = "BELMETOR-Core"

/**
 * The message prefixed with the name of the thread it is logged from.
 */
fun String.prefixedWithT(): String = "[${Thread.currentThread().name}] $this"

fun String.logDWithThreadName(tag: String = DEFAULT_TAG) = BelmetorSDKLogger.d(tag, prefixedWithT())

fun String.logVWithThreadName(tag: String = DEFAULT_TAG) = BelmetorSDKLogger.v(tag, prefixedWithT())

/**
 * The JvmName keeps this from clashing with the extension above, which compiles to the same
 * (String, String) signature; the verbose and error pairs below need it for the same reason.
 */
@JvmName("logDebugWithThreadName")
fun logDWithThreadName(message: String, tag: String = DEFAULT_TAG) = message.logDWithThreadName(tag)

@JvmName("logVerboseWithThreadName")
fun logVWithThreadName(message: String, tag: String = DEFAULT_TAG) = message.logVWithThreadName(tag)

fun String.logDebug(tag: String = DEFAULT_TAG) = BelmetorSDKLogger.d(tag, this)

fun String.logVerbose(tag: String = DEFAULT_TAG) = BelmetorSDKLogger.v(tag, this)

fun String.logWarning(tag: String = DEFAULT_TAG) = BelmetorSDKLogger.w(tag, this)

fun String.logError(throwable: Throwable? = null, tag: String = DEFAULT_TAG) {
    // A null throwable goes to the two-argument overload instead of being passed on.
    if (throwable != null) {
        BelmetorSDKLogger.e(tag, this, throwable)
    } else {
        BelmetorSDKLogger.e(tag, this)
    }
}

@JvmName("logErrorMessage")
fun logError(message: String, throwable: Throwable? = null, tag: String = DEFAULT_TAG) = message.logError(throwable, tag)
