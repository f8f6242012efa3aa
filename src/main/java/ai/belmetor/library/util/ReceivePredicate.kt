package ai.belmetor.library.util

/**
 * A yes/no test over one input.
 */
fun interface ReceivePredicate<T> {
    operator fun invoke(input: T): Boolean
}
