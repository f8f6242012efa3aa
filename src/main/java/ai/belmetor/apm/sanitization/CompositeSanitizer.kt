package ai.belmetor.apm.sanitization

/**
 * Runs the added sanitizers in order; a null result stops the chain and is the result.
 */
internal class CompositeSanitizer<T> : Sanitizer<T?> {
    private val sanitizers = mutableListOf<Sanitizer<T?>>()

    fun add(sanitizer: Sanitizer<T?>?) {
        sanitizer?.let { sanitizers.add(it) }
    }

    override fun sanitize(item: T?): T? =
        sanitizers.fold(item) { current, sanitizer -> current?.let { sanitizer.sanitize(it) } ?: return null }
}
