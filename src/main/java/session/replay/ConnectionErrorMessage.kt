/*
 * Lazily builds a log message from a connection error's string form.
 */
package session.replay

internal class ConnectionErrorMessage(private val error: Throwable) : () -> String {
    override fun invoke(): String = "Connection Error: $error"
}
