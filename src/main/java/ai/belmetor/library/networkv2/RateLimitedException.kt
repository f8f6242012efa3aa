package ai.belmetor.library.networkv2

import org.json.JSONException
import org.json.JSONObject

/**
 * Exception thrown when a request is rate limited.
 *
 * @param period the period in which the rate limit was reached.
 */
data class RateLimitedException(val period: Int) : RequestException(429) {
    companion object {
        /**
         * Takes the period as its one %s argument.
         */
        const val RATE_LIMIT_REACHED =
            "You've reached the maximum number of requests in %s. " +
                "You can read more about our rate limiting policy at this link: https://docs.sdk.example/docs/rate-limits"

        @JvmStatic
        @Throws(JSONException::class)
        fun fromResponse(response: String?): RateLimitedException {
            // A null response, or JSON without an integer "period", gives period 0; malformed JSON
            // throws JSONException.
            val period = response?.let { JSONObject(it).optInt("period", 0) } ?: 0
            return RateLimitedException(period)
        }
    }
}
