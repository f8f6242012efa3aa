package ai.belmetor.apm.sanitization

/**
 * Tells whether an item may be kept or sent.
 */
fun interface ItemValidator<T> {
    fun validate(item: T): Boolean
}
