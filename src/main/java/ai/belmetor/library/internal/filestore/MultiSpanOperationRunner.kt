/*
 * Pairs a multi-span selector with an operation and builds a fresh MultiSpanOperation on every
 * call; a null span directory returns null without selecting or running anything.
 */
package ai.belmetor.library.internal.filestore

internal class MultiSpanOperationRunner(
    private val spansSelector: MultiSpanSelector,
    private val operation: FileOperation<Directory, Any?>,
) {

    fun createOperation(): MultiSpanOperation {
        return MultiSpanOperation(spansSelector, operation)
    }


    /**
     * Executes the operation this runner was initialized with before on [spanDirectory].
     */
    operator fun invoke(context: SpanDirectory?): List<Any?>? = execute(context)

    fun execute(spanDirectory: SpanDirectory?): List<Any?>? {
        return spanDirectory?.let { createOperation()(it) }
    }
}
