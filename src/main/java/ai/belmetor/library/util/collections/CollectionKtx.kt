/*
 * Joins a map into a query string and removes duplicate strings.
 */
package ai.belmetor.library.util.collections

internal fun Map<String, String>.toQueryString(): String {
    // For example, {"a" to "1", "b" to "2"} gives "a=1&b=2", and the trailing '&' is dropped.
    return this.entries.fold(StringBuilder("")) { acc, (key, value) ->
        acc.append(
            "$key=$value&"
        )
    }
        .removeSuffix("&")
        .toString()
}

/**
 * The last element for each key wins, so with ignoreCase set, ["A", "a"] gives ["a"].
 */
internal fun Collection<String>.unique(ignoreCase: Boolean = false): Collection<String> {
    return associateBy { if (ignoreCase) it.lowercase() else it }.values
}
