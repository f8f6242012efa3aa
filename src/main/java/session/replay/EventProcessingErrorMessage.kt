/*
 * Lazily builds a log message naming the processor's key and the error text.
 */
package session.replay

internal class EventProcessingErrorMessage(
    private val processor: EventHandlerBase,
    private val error: Throwable
) : () -> String {
    override fun invoke(): String {
        return "[${processor.key}] Error processing event data: ${error.message}"
    }
}
