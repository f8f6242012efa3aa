/*
 * Compresses a session replay directory's logs file with gzip into its checkpoint file, then
 * deletes the plain logs file, and exposes this as a single FileOperation value. The original file
 * is opened first. The checkpoint's parent directory and file are created if absent, and the whole
 * stream is copied through a GZIPOutputStream. Any failure, including a checkpoint file that is
 * still missing after creation, is rethrown wrapped in LogCompressionException.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.sessionreplay.monitoring.FileMissingException
import ai.belmetor.library.sessionreplay.monitoring.LogCompressionException
import ai.belmetor.library.util.extenstions.copyStream
import ai.belmetor.library.util.extenstions.createNewFileDefensive
import ai.belmetor.library.util.extenstions.deleteDefensive
import ai.belmetor.library.util.extenstions.mkdirsDefensive
import ai.belmetor.library.util.extenstions.takeIfExists
import java.util.zip.GZIPOutputStream

internal val logsCompressor: FileOperation<SessionReplayDirectory, Unit> =
    object : FileOperation<SessionReplayDirectory, Unit> {
        override operator fun invoke(input: SessionReplayDirectory) {
            compressLogs(input)
        }
    }

private fun compressLogs(replayDirectory: SessionReplayDirectory) {
    try {
        val originalFile = replayDirectory.logsFile

        // no original file exists!
        if (!originalFile.exists()) {
            // Nothing to compress, so any existing checkpoint file is left untouched.
            return
        }

        originalFile.inputStream().use {
            val compressedFile = replayDirectory.logsCheckpointFile
            val compressedFileDir = compressedFile.parentFile
            if (compressedFileDir != null && !compressedFileDir.exists()) {
                compressedFileDir.mkdirsDefensive()
            }

            if (!compressedFile.exists()) {
                compressedFile.createNewFileDefensive()
            }
            val targetFile =
                compressedFile.takeIfExists()
                    ?: throw FileMissingException(replayDirectory.logsCheckpointFile.toString())
            // File.outputStream truncates the checkpoint, so after each call it holds only the
            // latest logs in compressed form, not an append of earlier runs.
            val gzipOutputStream = GZIPOutputStream(targetFile.outputStream())
            gzipOutputStream.use { gzip ->
                gzip.copyStream(it)
            }
        }

        // delete the original logs file once it has been compressed
        if (originalFile.exists()) {
            // This runs only after both streams are closed by use, so if compression throws first,
            // the plain logs file remains.
            originalFile.deleteDefensive()
        }
    } catch (e: Throwable) {
        // Callers see one exception type, whether an I/O error, a failed directory or file
        // creation, or FileMissingException.
        throw LogCompressionException(e)
    }
}
