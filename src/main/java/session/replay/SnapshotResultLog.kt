/*
 * Formats a snapshot result's failure message, or null on success, with its timestamp.
 */
package session.replay

internal class SnapshotResultLog(
    private val result: Result<*>,
    private val timestampMs: Long
) : () -> String {

    override fun invoke(): String {
        return "snapshot ${result.exceptionOrNull()?.message} @ $timestampMs ms"
    }
}
