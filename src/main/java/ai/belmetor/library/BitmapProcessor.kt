package ai.belmetor.library

/**
 * Processes an input into its result, or null when there is none.
 */
interface BitmapProcessor<T> {
    fun process(input: T): T?
}
