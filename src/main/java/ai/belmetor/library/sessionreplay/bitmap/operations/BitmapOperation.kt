package ai.belmetor.library.sessionreplay.bitmap.operations

import android.graphics.Bitmap

/**
 * One step of the bitmap pipeline; returns the input itself or a new bitmap.
 */
interface BitmapOperation {
    fun apply(bitmap: Bitmap): Bitmap
}
