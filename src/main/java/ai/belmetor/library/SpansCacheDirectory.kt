/*
 * Span cache directory contract; looking up old span directories may throw InterruptedException or
 * ExecutionException, which Java callers must handle.
 */
package ai.belmetor.library

import java.util.concurrent.ExecutionException

internal interface SpansCacheDirectory : SpanCacheDirectory {
    override fun getCurrentSpanDirectory(): Any?

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun getOldSpansDirectories(): List<Any?>

    override fun setCurrentSpanId(spanId: String)
}
