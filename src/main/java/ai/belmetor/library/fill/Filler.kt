package ai.belmetor.library.fill

/**
 * Copies the values of [F] into an existing [T].
 */
interface Filler<T, F> {
    fun T.fill(from: F)
}
