/*
 * Creates a BitmapPool sized to one fifth of the runtime's maximum memory in bytes.
 */
package session.replay

internal object MemoryCacheFactory : () -> BitmapPool {
    override fun invoke(): BitmapPool {
        val maxCacheSize = (Runtime.getRuntime().maxMemory() / 5).toInt()
        return BitmapPool(maxCacheSize)
    }
}
