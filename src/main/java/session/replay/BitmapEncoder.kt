package session.replay

import android.graphics.Bitmap
import android.os.Build
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Encodes the bitmap as a base64 WebP string, or returns null if it has been recycled.
 */
internal fun Bitmap.encodeBitmap(): String? {
    return if (isRecycled) {
        null
    } else {
        // The buffer starts at the bitmap's allocation size, so the compressed output seldom needs
        // to grow.
        ByteArrayOutputStream(allocationByteCount).use { outputStream ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // WEBP_LOSSY exists from API 30. Older versions use the deprecated WEBP format at
                // the same quality, 50.
                compress(Bitmap.CompressFormat.WEBP_LOSSY, 50, outputStream)
            } else {
                @Suppress("DEPRECATION")
                compress(Bitmap.CompressFormat.WEBP, 50, outputStream)
            }
            val base64Bitmap =
                Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
            base64Bitmap
        }
    }
}
