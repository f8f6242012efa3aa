/*
 * Pairs a single-span selector with an operation and builds a new SpanOperation on every call; a
 * null span directory yields null without selecting or running anything.
 */
package ai.belmetor.library.internal.filestore

internal class SpanOperationRunner(
    private val spanSelector: SpanSelector<SpanDirectory, Directory?>,
    private val operation: FileOperation<Directory, Any?>
) {

    fun createOperation(): SpanOperation {
        return SpanOperation(spanSelector, operation)
    }

    /**
     * Executes the operation this runner was initialized with before on [spanDirectory].
     */
    operator fun invoke(context: SpanDirectory?): Any? = execute(context)

    fun execute(spanDirectory: SpanDirectory?): Any? {
        return spanDirectory?.let { createOperation()(it) }
    }
}
