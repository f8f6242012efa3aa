/*
 * Builds a missing-storage-file message naming the path, only when invoked.
 */
package session.replay

internal class FileNotFoundMessage(
    private val filePath: String,
) : () -> String {
    override fun invoke(): String {
        return "Event storage file not found: $filePath"
    }
}
