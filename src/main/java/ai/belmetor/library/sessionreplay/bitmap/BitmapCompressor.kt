package ai.belmetor.library.sessionreplay.bitmap

import android.graphics.Bitmap
import java.io.OutputStream

/**
 * Writes a bitmap to a stream in a compressed format.
 */
interface BitmapCompressor {
    fun compress(bitmap: Bitmap, outStream: OutputStream)
}
