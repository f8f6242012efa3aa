/*
 * Compresses screenshots to WebP at a quality chosen from the session replay configuration. Both a
 * false compress result and any thrown error become ScreenshotCompressionException. The format is
 * fixed at construction, lossy WebP on API 30 and up, while the quality is reread on every
 * compress call.
 */
package ai.belmetor.library.sessionreplay.bitmap

import ai.belmetor.library.BuildFieldsProvider
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.monitoring.ScreenshotCompressionException
import android.graphics.Bitmap
import android.os.Build
import java.io.OutputStream
import kotlin.math.roundToInt

internal class FormatBitmapEncoder(
    private val configurations: SessionReplayConfigurations,
    private val format: Bitmap.CompressFormat = resolveFormat(),
) : BitmapCompressor {
    override fun compress(
        bitmap: Bitmap,
        outStream: OutputStream,
    ) {
        bitmap.compressOrThrow(format, compressionQuality(), outStream)
    }

    /**
     * A recycled bitmap short-circuits to false, so it is reported as a failure with no cause
     * instead of reaching compress.
     */
    private fun Bitmap.compressOrThrow(
        format: Bitmap.CompressFormat,
        quality: Int,
        output: OutputStream,
    ): Unit = runCatching { !isRecycled && compress(format, quality, output) }
        .fold(
            onSuccess = {
                if (it.not()) throw ScreenshotCompressionException(null)
            },
            onFailure = { throw ScreenshotCompressionException(it) },
        )

    private fun compressionQuality(): Int {
        // Configured values are treated as fractions scaled by 100. For example, 0.756 becomes
        // 75.6 and rounds to 76, and anything above 100 or below 0 is clamped.
        val scaledQuality = if (configurations.getEffectiveReproMode() == 1) {
            configurations.getScreenshotsCompressionHigh()
        } else {
            configurations.getScreenshotsCompressionQuality()
        } * 100

        return scaledQuality.roundToInt()
            .coerceIn(0..COMPRESSION_MAX_QUALITY)
    }

    internal companion object {
        /**
         * @see Bitmap.CompressFormat
         */
        private const val COMPRESSION_MAX_QUALITY = 100

        // WEBP_LOSSY is only available from API 30, older versions fall back to WEBP
        private fun resolveFormat(): Bitmap.CompressFormat {
            return if (BuildFieldsProvider.provideBuildVersion() >= Build.VERSION_CODES.R) {
                Bitmap.CompressFormat.WEBP_LOSSY
            } else {
                Bitmap.CompressFormat.WEBP
            }
        }
    }
}
