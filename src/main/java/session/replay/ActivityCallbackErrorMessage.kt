/*
 * Builds a log message that embeds the failing throwable's string form.
 */
package session.replay

class ActivityCallbackErrorMessage(
    private val error: Throwable,
): () -> String {
    override fun invoke(): String = "Error registering activity lifecycle callbacks: $error"
}
