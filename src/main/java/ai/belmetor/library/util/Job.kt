package ai.belmetor.library.util

/**
 * Work run with a value.
 */
fun interface Job<T> {
    operator fun invoke(value: T)
}
