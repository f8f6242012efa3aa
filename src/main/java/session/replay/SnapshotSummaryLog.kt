/*
 * Formats a summary line from the stats key, timestamp and count, plus the elapsed milliseconds.
 */
package session.replay

internal class SnapshotSummaryLog(
    private val stats: FileKeyState,
    private val elapsedMs: Long
) : Function0<String> {

    override fun invoke(): String {
        return "===== ${stats.key} - ${stats.timestamp}ms - ${elapsedMs}ms - 0ms - ${stats.count} snapshots"
    }
}
