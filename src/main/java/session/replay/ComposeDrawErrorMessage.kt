/*
 * Lazily builds a log message quoting a Compose draw error's message.
 */
package session.replay

class ComposeDrawErrorMessage(private val error: Throwable) : () -> String {
    override fun invoke(): String = "Compose draw error: ${error.message}"
}
