/*
 * Lazily builds the log message for a failed diagnostics snapshot.
 */
package session.replay

internal class DiagnosticsSnapshotErrorMessage(private val cause: Throwable) : () -> String {
    override fun invoke(): String {
        return "Error creating diagnostics snapshot: $cause"
    }
}
