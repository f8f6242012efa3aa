/*
 * Computes a 64-bit difference hash by shrinking the bitmap to 9x8 and comparing the mean RGB
 * brightness of each pixel with its right neighbour, row by row. Bits are packed most significant
 * first into eight bytes. A temporary scaled copy is recycled afterwards, and any failure logs and
 * returns null.
 */
package ai.belmetor.library.sessionreplay.bitmap.hasher

import ai.belmetor.library.util.BelmetorSDKLogger
import android.graphics.Bitmap
import android.graphics.Color

internal class DifferenceHasher : BitmapHasher {
    override fun computeHash(bitmap: Bitmap): ByteArray? {
        val bmpToHash = if (bitmap.width == 9 && bitmap.height == 8) {
            bitmap
        } else {
            BelmetorSDKLogger.d(TAG, "Bitmap is ${bitmap.width}x${bitmap.height}, resizing to 9x8 for hashing.")
            // Filtering is off, so scaling samples pixels without smoothing.
            Bitmap.createScaledBitmap(bitmap, 9, 8, false)
        }

        // 64-bit
        val hash = ByteArray(8)
        var bitIndex = 0

        try {
            for (y in 0 until 8) {
                for (x in 0 until 8) {
                    val left = bmpToHash.getPixel(x, y).run {
                        average()
                    }

                    val right = bmpToHash.getPixel(x + 1, y).run {
                        average()
                    }

                    // A pixel brighter than its right neighbour sets the bit; ties give 0.
                    val bitValue = if (left > right) 1 else 0

                    // determine byte index and bit shift
                    val byteIndex = bitIndex / 8
                    // For bitIndex 10, byteIndex is 1 and bitShift is 5, so the bit lands at mask
                    // 0x20.
                    val bitShift = 7 - (bitIndex % 8)

                    // set the corresponding bit in the byte index
                    hash[byteIndex] = (hash[byteIndex].toInt() or (bitValue shl bitShift)).toByte()

                    bitIndex++
                }
            }
        } catch (e: Exception) {
            BelmetorSDKLogger.e(TAG, "Failed to hash bitmap: ${e.message}")
            // recycle the bitmap if it is not the original bitmap
            if (bmpToHash !== bitmap && !bmpToHash.isRecycled) bmpToHash.recycle()
            return null
        }

        if (bmpToHash != bitmap) bmpToHash.recycle()

        return hash
    }

    private fun Int.average(): Int = (Color.red(this) + Color.green(this) + Color.blue(this)) / 3

    private companion object {
        const val TAG = "BELMETOR-SR"
    }
}
