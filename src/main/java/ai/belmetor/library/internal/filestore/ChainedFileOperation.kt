package ai.belmetor.library.internal.filestore

/**
 * An operation runner that executes two [FileOperation] and returns the result of the second.
 * @param oldOperation A [FileOperation] instance.
 * @param newOperation A [FileOperation] instance to be executed after the first one.
 */
internal class ChainedFileOperation<In : Directory, Out>(
    private val oldOperation: FileOperation<In, *>,
    private val newOperation: FileOperation<In, Out>,
) : FileOperation<In, Out> {

    override fun invoke(input: In): Out {
        // Its result is dropped. If it throws, newOperation never runs.
        oldOperation.invoke(input)
        return newOperation.invoke(input)
    }
}
