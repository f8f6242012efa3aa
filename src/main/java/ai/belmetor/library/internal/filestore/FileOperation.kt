package ai.belmetor.library.internal.filestore

/**
 * An operation on files that takes an input (usually a [Directory]) and returns an output.
 */
fun interface FileOperation<in In, out Out> {
    operator fun invoke(input: In): Out
}
