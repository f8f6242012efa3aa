package ai.belmetor.library.sessionreplay.bitmap.hasher

import android.graphics.Bitmap

/**
 * A perceptual hash of a bitmap, or null when it cannot be computed.
 */
interface BitmapHasher {
    fun computeHash(bitmap: Bitmap): ByteArray?
}
