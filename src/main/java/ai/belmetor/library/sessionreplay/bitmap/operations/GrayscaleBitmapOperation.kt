/*
 * Optionally desaturates screenshots. Depending on the configured repro mode, the bitmap is either
 * redrawn through a zero-saturation color filter or passed through as the same instance.
 */
package ai.belmetor.library.sessionreplay.bitmap.operations

import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

internal class GrayscaleBitmapOperation(
    private val configurations: SessionReplayConfigurations,
) : BitmapOperation {
    private fun toGrayscale(bitmap: Bitmap): Bitmap {
        // A new ARGB_8888 bitmap of the same size is allocated and the source is not recycled, so
        // the caller owns both.
        val grayscaleBitmap = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888,
        )

        val canvas = Canvas(grayscaleBitmap)
        val paint = Paint()
        val colorMatrix = ColorMatrix().apply { setSaturation(0f) }

        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        canvas.drawBitmap(bitmap, 0F, 0F, paint)

        return grayscaleBitmap
    }

    /**
     * Converts [bitmap] to grayscale when the configured quality mode is 2,
     * otherwise returns it unchanged.
     */
    override fun apply(bitmap: Bitmap): Bitmap {
        // The mode is read on each call, so a configuration change applies to the next screenshot.
        return if (configurations.getEffectiveReproMode() == 2) {
            toGrayscale(bitmap)
        } else bitmap
    }
}
