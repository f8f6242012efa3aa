/*
 * Supplies the fixed log message saying that remote config was fetched.
 */
package session.replay

internal object RemoteConfigFetchedMessage : () -> String {
    override fun invoke(): String = "Fetched remote config"
}
