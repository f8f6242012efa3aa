/*
 * Lazily builds a log line reporting snapshot completion time in milliseconds.
 */
package session.replay

class SnapshotCompleteMessage(private val durationMs: Long) : () -> String {
    override fun invoke() = "snapshot complete ($durationMs ms)"
}
