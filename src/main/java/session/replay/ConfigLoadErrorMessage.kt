/*
 * Lazily formats a log message for a failure loading config from storage.
 */
package session.replay

private class ConfigLoadErrorMessage(
    private val error: Exception,
) : () -> String {
    override operator fun invoke() = "Error updating config from storage: $error"
}
