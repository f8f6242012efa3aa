package ai.belmetor.library.sessionreplay.bitmap.operations

import android.graphics.Bitmap

internal class ScaleBitmapOperation(private val size: Int = 400) : BitmapOperation {
    override fun apply(bitmap: Bitmap): Bitmap {
        val size = bitmap.run {
            computeTargetSize(width, height)
        }

        return Bitmap.createScaledBitmap(bitmap, size.first, size.second, true)
    }

    private fun computeTargetSize(
        sourceWidth: Int,
        sourceHeight: Int,
    ): Pair<Int, Int> {
        // Scale dimensions to 25%
        var scaledWidth = sourceWidth * 0.25
        // For example, 2000x1600 becomes 500x400, which is not below 400, so it is kept.
        var scaledHeight = sourceHeight * 0.25

        // Rescale relative to the minimum size when either dimension falls below it
        if (scaledWidth < size || scaledHeight < size) {
            // Rescaling applies the same factor to both sides, which keeps the aspect ratio.
            val scaleFactor = size / minOf(sourceWidth, sourceHeight).toDouble()
            scaledWidth = sourceWidth * scaleFactor
            scaledHeight = sourceHeight * scaleFactor
        }

        // Return the target size as a (width, height) pair
        return scaledWidth.toInt() to scaledHeight.toInt()
    }
}
