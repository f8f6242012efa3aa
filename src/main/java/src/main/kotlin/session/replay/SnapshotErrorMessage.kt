/*
 * Produces a snapshot-error log text from the throwable when invoked.
 */
package session.replay

internal class SnapshotErrorMessage(private val error: Throwable) : () -> String {
    override fun invoke(): String {
        return "Error processing snapshot: $error"
    }
}
