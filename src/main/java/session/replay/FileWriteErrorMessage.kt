/*
 * Lazily formats a log message for a failed file write.
 */
package session.replay

internal class FileWriteErrorMessage(private val error: Throwable) : () -> String {
    override operator fun invoke() = "Error writing data to file: ${error.message}"
}
