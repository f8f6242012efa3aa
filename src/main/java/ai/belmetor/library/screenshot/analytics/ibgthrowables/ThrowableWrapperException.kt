/*
 * Exception that carries a message and an optional underlying cause.
 */
package ai.belmetor.library.screenshot.analytics.ibgthrowables

class ThrowableWrapperException(message: String, cause: Throwable?) : Exception(message, cause)
