/*
 * Case-insensitive prefix check, so "RateLimited_x" also matches.
 */
package ai.belmetor.commons.utils

internal fun String.hasRateLimitedPrefix(): Boolean =
    startsWith("ratelimited_", ignoreCase = true)
