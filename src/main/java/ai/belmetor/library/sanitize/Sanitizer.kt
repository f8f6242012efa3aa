package ai.belmetor.library.sanitize

/**
 * Cleans an item up; null means the item is dropped.
 */
fun interface Sanitizer<T> {
    fun sanitize(item: T): T?
}
