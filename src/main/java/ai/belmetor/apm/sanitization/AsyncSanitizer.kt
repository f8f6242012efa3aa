package ai.belmetor.apm.sanitization

/**
 * Sanitizes without blocking; the result arrives through onComplete instead of a return value.
 */
internal interface AsyncSanitizer<T> {
    /**
     * @param item The object to be sanitized.
     * @param onComplete The callback to be called when the sanitization is done.
     */
    fun sanitize(item: T, onComplete: OnCompleteCallback<T>)
}
