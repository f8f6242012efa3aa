package ai.belmetor.commons.utils

/**
 * Case-insensitive, so "RateLimited_x" and "RATELIMITED_x" also match.
 */
internal fun hasRateLimitedPrefix(id: String): Boolean =
    id.startsWith("ratelimited_", ignoreCase = true)
