/*
 * Builds the log text for a skipped snapshot only when invoked, so the latency is formatted only
 * if the message is actually logged.
 */
package session.replay

internal class SnapshotLatencyMessage(private val latencyMs: Long) : () -> String {
    override fun invoke(): String {
        return "Skipping snapshot processing since processing latency " +
            "($latencyMs) > (500)"
    }
}
