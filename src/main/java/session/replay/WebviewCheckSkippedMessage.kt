/*
 * Supplies a fixed log line saying a webview check was skipped.
 */
package session.replay

internal object WebviewCheckSkippedMessage : () -> String {
    override fun invoke(): String = "[Webview] Check skipped: another check is already in progress"
}
