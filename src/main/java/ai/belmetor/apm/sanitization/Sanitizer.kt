/*
 * Synchronous counterpart of AsyncSanitizer that returns the sanitized item directly.
 */
package ai.belmetor.apm.sanitization

internal fun interface Sanitizer<T> {
    fun sanitize(item: T): T
}
