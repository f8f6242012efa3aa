/*
 * Appends one session log to a session replay directory's logs file as a single JSON line and
 * returns the number of bytes written. The parent folder and the file are created first when they
 * are absent. Any failure during the write is rethrown wrapped in LogWriteException.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.sessionreplay.model.SessionLog
import ai.belmetor.library.sessionreplay.monitoring.FileMissingException
import ai.belmetor.library.sessionreplay.monitoring.LogWriteException
import ai.belmetor.library.util.extenstions.createNewFileDefensive
import ai.belmetor.library.util.extenstions.mkdirsDefensive
import ai.belmetor.library.util.extenstions.takeIfExists
import java.io.FileOutputStream

internal class SessionLogFileWriter(
    private val log: SessionLog,
) : FileOperation<SessionReplayDirectory, Int?> {
    override fun invoke(input: SessionReplayDirectory): Int? {
        // A log with no JSON representation writes nothing and returns 0.
        val bytes = log.srJsonRep?.toString()?.toByteArray() ?: return 0
        val bytesWritten: Int =
            kotlin
                .runCatching {
                    val file = input.logsFile
                    file.parentFile
                        ?.takeIf { !it.exists() }
                        ?.mkdirsDefensive()
                    file
                        .takeIf { !it.exists() }
                        ?.createNewFileDefensive()
                    // If the file still does not exist after the creation attempts,
                    // FileMissingException is thrown, and getOrElse then wraps it like any other
                    // failure.
                    val writeTarget =
                        file.takeIfExists()
                            ?: throw FileMissingException(input.logsFile.toString())
                    // The stream is opened in append mode, so earlier lines are kept and each call
                    // adds one line.
                    FileOutputStream(writeTarget, true).use {
                        it.write(bytes)
                        it.write('\n'.code)
                    }
                    // The count includes the newline, so a 40-byte JSON string returns 41.
                    bytes.size + 1
                }.getOrElse { t ->
                    throw LogWriteException(t)
                }

        return bytesWritten
    }
}
