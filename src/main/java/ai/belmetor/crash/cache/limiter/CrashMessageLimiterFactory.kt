/*
 * Picks the limiter: the streaming one when streaming traces are enabled and the chunked one
 * otherwise, with a new instance made on each call.
 */
package ai.belmetor.crash.cache.limiter

internal abstract class CrashMessageLimiterFactory {

    companion object {
        fun createLimiter(isStreamingTraceEnabled: Boolean): CrashMessageLimiter {
            return if (isStreamingTraceEnabled) {
                StreamingStackTraceLimiter()
            } else {
                ChunkedStackTraceLimiter()
            }
        }
    }
}
