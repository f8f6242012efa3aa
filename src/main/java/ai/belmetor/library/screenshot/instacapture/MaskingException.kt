/*
 * Signals a failure while masking a captured screenshot, keeping the cause.
 */
package ai.belmetor.library.screenshot.instacapture

internal class MaskingException(message: String, cause: Throwable?) : Exception(message, cause)
