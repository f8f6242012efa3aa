/*
 * Base for exceptions that carry a string code alongside the message and cause.
 */
package ai.belmetor.library.sessionreplay.monitoring

internal abstract class CodedException(
    val code: String,
    message: String,
    cause: Throwable?,
) : Exception(message, cause)
