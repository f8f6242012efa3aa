package session.replay

internal object MemoryCacheFactory : () -> LruEncoder {
    override fun invoke(): LruEncoder {
        // A fifth of maxMemory; e.g. 268435456 gives 53687091.
        val maxCacheSize = (Runtime.getRuntime().maxMemory() / 5).toInt()
        return LruEncoder(maxCacheSize)
    }
}
