package ai.belmetor.library.networkinterception


/**
 * Configuration holder for external network interception settings.
 */
object ExternalNetworkInterceptionConfig {

    /**
     * Raw comma-separated URL exclude patterns.
     */
    @JvmField
    var excludedUrlPatternsRaw: String = ""

    /**
     * Compiled exclude-URL patterns, computed once on first use.
     * Patterns that fail to compile are skipped.
     */
    private val compiledPatterns: List<Regex> by lazy {
        // runCatching drops only the entries that throw, so the other patterns still apply.
        excludedUrlPatterns.mapNotNull { pattern ->
            runCatching { Regex(pattern) }.getOrNull()
        }
    }

    /**
     * Returns true if the URL matches any configured exclude pattern
     * (comma-separated, regex).
     */
    @JvmStatic
    fun isUrlExcluded(url: String): Boolean =
        excludedUrlPatternsRaw.isNotEmpty() && compiledPatterns.any { it.containsMatchIn(url) }

    /**
     * Parsed URL exclusion patterns derived from [excludedUrlPatternsRaw].
     */
    val excludedUrlPatterns: List<String> by lazy {
        // Example: " a, ,b " gives [a, b].
        excludedUrlPatternsRaw
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }
}
