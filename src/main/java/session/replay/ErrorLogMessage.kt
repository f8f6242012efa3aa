/*
 * Lazily formats an error log line prefixed with the source handler's key.
 */
package session.replay

internal class ErrorLogMessage(
    private val source: EventHandlerBase,
    private val error: Throwable,
) : () -> String {
    override operator fun invoke() = "[${source.key}] ${error.message}"
}
