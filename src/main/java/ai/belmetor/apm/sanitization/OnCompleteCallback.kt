package ai.belmetor.apm.sanitization

/**
 * A callback to be called when the sanitization is done.
 *
 * @param T The type of the item to be sanitized.
 */
internal fun interface OnCompleteCallback<T> {
    /**
     * Receives the sanitized item, which may be a different instance from the input.
     */
    fun onComplete(item: T)
}
