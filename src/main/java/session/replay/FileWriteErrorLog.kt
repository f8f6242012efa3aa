/*
 * Builds, when invoked, a log message from a file-write error's message.
 */
package session.replay

internal class FileWriteErrorLog(private val error: Throwable) : () -> String {
    override fun invoke(): String = "Error writing to file: ${error.message}"
}
