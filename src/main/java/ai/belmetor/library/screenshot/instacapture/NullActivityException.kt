/*
 * Signals that no usable activity was available; the cause defaults to null.
 */
package ai.belmetor.library.screenshot.instacapture

internal class NullActivityException(message: String, cause: Throwable? = null) : Exception(message, cause)
