/*
 * Writes one screenshot log's bitmap into a session's screenshots directory as a file named by its
 * identifier, and returns the file's size in bytes. A dispatcher hands the writer the session
 * directory. The writer creates the parent folder if needed, compresses the bitmap through a
 * buffered stream, frees the bitmap and then checks that the file exists. Any failure on that path
 * is rethrown wrapped in a ScreenshotStoreException.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.sessionreplay.bitmap.BitmapCompressor
import ai.belmetor.library.sessionreplay.model.ScreenshotLog
import ai.belmetor.library.sessionreplay.monitoring.DirectoryMissingException
import ai.belmetor.library.sessionreplay.monitoring.FileMissingException
import ai.belmetor.library.sessionreplay.monitoring.ScreenshotStoreException
import ai.belmetor.library.util.extenstions.deleteDefensive
import ai.belmetor.library.util.extenstions.mkdirsDefensive
import android.net.Uri
import java.io.File

internal class ScreenshotWriter(
    val screenshot: ScreenshotLog,
    private val compressor: BitmapCompressor
) : FileOperation<SessionReplayDirectory, Long> {

    override fun invoke(input: SessionReplayDirectory): Long {
        val screenshotsDirectory = input.screenshotsDirectory
        val output = File(screenshotsDirectory, screenshot.screenshotIdentifier)
        try {
            // -- Ensure the parent directory is available
            output.parentFile?.apply {
                if (!exists()) {
                    mkdirsDefensive()
                }

                // Checked again after the mkdirs attempt, so a failed creation surfaces as
                // DirectoryMissingException rather than as a stream error.
                if (!exists()) {
                    throw DirectoryMissingException(this.toString())
                }
            }
            // -- Write the file, deleting it if compression fails
            output.outputStream().buffered().use { stream ->
                screenshot.screenshot?.let { bitmap ->
                    runCatching { compressor.compress(bitmap, stream) }
                        .onFailure { output.deleteDefensive() }
                        .getOrThrow()
                }
            }
            // -- Cleanup bitmap from memory
            screenshot.clearScreenshot()
            // -- Ensure resulting file
            if (!output.exists()) {
                // A null bitmap still leaves the empty file that the stream created, so this check
                // passes and the returned length is 0.
                throw FileMissingException(output.toString())
            }
            Uri.fromFile(output).path?.also { InstabugCore.encryptBeforeMarshmallow(it) }
            return output.length()
        } catch (error: Throwable) {
            // This also wraps the DirectoryMissingException and FileMissingException thrown above,
            // so callers see one exception type; a compression failure has already deleted the
            // partial file.
            throw ScreenshotStoreException(error)
        }
    }
}
