package session.replay

import android.graphics.Bitmap
import android.util.LruCache

internal class BitmapLruCache(private val bitmapPool: BitmapPool, maxSize: Int): LruCache<Bitmap, Bitmap>(maxSize) {
    /**
     * Size is counted in bytes, so maxSize is a byte budget.
     */
    override fun sizeOf(key: Bitmap, value: Bitmap): Int {
        return value.byteCount
    }

    /**
     * newValue is null on eviction or removal, not when put replaces an entry.
     */
    override fun entryRemoved(evicted: Boolean, key: Bitmap, oldValue: Bitmap, newValue: Bitmap?) {
        // When an entry is evicted or removed, drop it from the pool's bucket for its size
        if (newValue == null) {
            // Calculate size key for pool
            val sizeKey = BitmapPool.sizeKey(key.width, key.height)
            // The pool bucket is keyed by the bitmap's width and height.
            bitmapPool.bitmapsBySize[sizeKey]?.remove(key)
        }
    }
}
