package ai.belmetor.library.networkv2.limitation

import ai.belmetor.library.networkv2.RateLimitedException
import ai.belmetor.library.util.BelmetorSDKLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps a feature's uploads back while the backend's rate limit lasts. A rate-limited answer
 * starts the limit for the period it names; items met while it lasts are handed to the action
 * (which drops them) instead of being sent.
 */
class RateLimiter private constructor(
    private val feature: RateLimitedFeature,
    private val onLimited: (Any?) -> Unit,
) {
    /**
     * True when the limit lasts: the item went to the action and must not be sent.
     */
    fun applyIfPossible(item: Any?): Boolean {
        val until = limitedUntil[feature] ?: return false
        if (System.currentTimeMillis() >= until) {
            limitedUntil.remove(feature)
            return false
        }
        onLimited(item)
        return true
    }

    /**
     * True when the error is a rate-limited answer: the limit starts and the item goes to the
     * action. Any other error is left to the caller.
     */
    fun inspect(error: Throwable, item: Any?): Boolean {
        if (error !is RateLimitedException) return false
        limitedUntil[feature] = System.currentTimeMillis() + error.period * 1000L
        BelmetorSDKLogger.d(
            "BELMETOR-Core",
            "${feature.featureName}: " + RateLimitedException.RATE_LIMIT_REACHED.format("${error.period} seconds"),
        )
        onLimited(item)
        return true
    }

    /**
     * A successful upload ends the limit.
     */
    fun reset() {
        limitedUntil.remove(feature)
    }

    object Factory {
        /**
         * The action gets the items the feature's uploads are about; they must be of type T.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> create(feature: RateLimitedFeature, onLimited: (T) -> Unit): RateLimiter =
            RateLimiter(feature) { onLimited(it as T) }
    }

    private companion object {
        /** When each feature's limit ends, shared by all its limiters. */
        val limitedUntil = ConcurrentHashMap<RateLimitedFeature, Long>()
    }
}
