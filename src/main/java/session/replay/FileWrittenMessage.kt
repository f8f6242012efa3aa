/*
 * Builds a log line with a file's path and its size, read only when invoked.
 */
package session.replay

import java.io.File

internal class FileWrittenMessage(private val file: File) : () -> String {
    override fun invoke(): String = "Wrote to file: ${file.path} size=${file.length()}"
}
