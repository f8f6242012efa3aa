package ai.belmetor.library.networkv2.utils

import ai.belmetor.library.networkv2.request.Constants
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.util.StringUtility
import kotlin.math.E
import kotlin.math.pow

internal object RequestRetryPolicy {
  /**
   * Counts are kept per URL pattern, not per request, so all requests matching one pattern share a
   * count.
   */
  private val retryCounts = mutableMapOf<String, Int>(
    StringUtility.getRegexFormatForUrl("${Constants.BASE_URL}/bugs", null) to 0,
    StringUtility.getRegexFormatForUrl("${Constants.BASE_URL}/bugs/:bug_token/state_logs", ":bug_token") to 0,
    StringUtility.getRegexFormatForUrl("${Constants.BASE_URL}/bugs/:bug_token/attachments", ":bug_token") to 0
  )
  @JvmStatic
  fun calculateBackoffDelay(request: Request): Long {
    val retryCount = getRetryCount(request)
    val baseDelay = E
    // Rounds down e^(count+1): count 0 gives 2, count 1 gives 7, count 5 gives 403.
    return baseDelay.pow(retryCount + 1).toLong()
  }

  /**
   * Increments the retry count for a specific request
   *
   * @param request The request to increment retry count for
   */
  @JvmStatic
  fun incrementRetryCount(request: Request) {
    val matchingUrl = findMatchingUrlKey(request)
    if (matchingUrl != null) {
      val currentCount = retryCounts.getValue(matchingUrl)
      retryCounts[matchingUrl] = currentCount + 1
    }
  }

  /**
   * Resets the retry count for a specific request (call on success)
   *
   * @param request The request to reset retry count for
   */
  @JvmStatic
  fun resetRetryCount(request: Request) {
    val matchingUrl = findMatchingUrlKey(request)
    if (matchingUrl != null) {
      retryCounts[matchingUrl] = 0
    }
  }

  /**
   * Checks if a request should be retried based on current retry count
   *
   * @param request The request to check
   * @return true if the request should be retried
   */
  @JvmStatic
  fun shouldRetry(request: Request): Boolean {
    // Only the listed patterns are retried, and at most 6 times before a reset.
    return hasMatchingUrl(request) && getRetryCount(request) < 6
  }

  /**
   * Gets the current retry count for a specific request
   *
   * @param request The request to get retry count for
   * @return The current retry count
   */
  fun getRetryCount(request: Request): Int {
    val matchingUrl = findMatchingUrlKey(request)
    return if (matchingUrl != null) {
      retryCounts.getValue(matchingUrl)
    } else {
      // URLs outside the patterns always count as 0.
      0
    }
  }

  /**
   * Checks if the request URL matches any of the stored URL patterns
   *
   * @param request The request to check
   * @return The matching URL pattern if found, otherwise null
   */
  fun findMatchingUrlKey(request: Request): String? {
    val baseUrl = request.getRequestUrl()
    // The whole URL must match. The first matching key is returned, in insertion order.
    return retryCounts.keys.find { urlPattern ->
      val pattern = Regex(urlPattern)
      pattern.matches(baseUrl)
    }
  }

  /**
   * Checks if the request URL matches any of the stored URL patterns
   *
   * @param request The request to check
   * @return true if a matching URL pattern exists
   */
  fun hasMatchingUrl(request: Request): Boolean {
    return findMatchingUrlKey(request) != null
  }
}
