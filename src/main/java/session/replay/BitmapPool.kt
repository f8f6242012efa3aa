package session.replay

import android.graphics.Bitmap
import java.util.LinkedHashMap

/**
 * Pool for bitmaps, grouped by their size.
 *
 * @param size size of the bitmap cache
 */
class BitmapPool constructor(size: Int) {

    internal val lruCache: BitmapLruCache = BitmapLruCache(this, size)
    val bitmapsBySize: LinkedHashMap<String, MutableSet<Bitmap?>> = LinkedHashMap()

    /**
     * Releases a bitmap back to the pool
     *
     * @param bitmap bitmap to release
     */
    @Synchronized
    fun release(bitmap: Bitmap) {
        // Recycled bitmaps hold no pixels, so they are never pooled.
        if (bitmap.isRecycled) return
        val sizeKey = sizeKey(bitmap.width, bitmap.height)
        lruCache.put(bitmap, bitmap)
        // Adding to a set keeps a bitmap released twice from being stored twice.
        bitmapsBySize.getOrPut(sizeKey) { mutableSetOf() }.add(bitmap)
    }

    internal companion object {
        /**
         * A 400 x 200 bitmap gets the key "400-200".
         */
        fun sizeKey(width: Int, height: Int) = "$width-$height"
    }
}
