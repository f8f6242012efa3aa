/*
 * Lazily builds a webview check failure log message from the exception's message.
 */
package session.replay

class WebviewCheckErrorMessage(private val error: Exception) : () -> String {
    override fun invoke(): String = "[Webview] Error performing checks: ${error.message}"
}
