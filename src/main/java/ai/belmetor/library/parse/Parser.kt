package ai.belmetor.library.parse

/**
 * Reads a value out of its stored form; null when there is nothing to read.
 */
fun interface Parser<in I, out O> {
    fun parse(from: I): O?
}
