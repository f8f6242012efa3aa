/*
 * Builds a log message from a failed remote config response's code and body.
 */
package session.replay

internal class RemoteConfigErrorMessage(private val fetchError: SimpleUrlResponse) : () -> String {
    override fun invoke(): String = "Error fetching remote config: ${fetchError.code} ${fetchError.body}"
}
