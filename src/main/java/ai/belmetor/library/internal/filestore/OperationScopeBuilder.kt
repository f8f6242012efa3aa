package ai.belmetor.library.internal.filestore

/**
 * An `OperationScopeBuilder` for current known [FileOperation] implementations.
 * This is allows an "inner-outer" type flow to typed-build a [FileOperation] that holds nested
 * [FileOperation]s.
 */
internal class OperationScopeBuilder<OpIn : Directory, OpOut> {
    /**
     * Holds the whole chain built so far. Each chaining method returns a new builder instead of
     * changing this one.
     */
    private val operation: FileOperation<OpIn, OpOut>

    internal constructor(op: FileOperation<OpIn, OpOut>) {
        this.operation = op
    }

    /**
     * Builds the operations into a new [FileOperation] implementation to be executed
     * later/or tested.
     *
     * @return A FileOperation instance
     */
    fun build(): FileOperation<OpIn, OpOut> {
        // Returns the held instance itself, so repeated builds share one operation and any state
        // it carries, such as an aggregator.
        return operation
    }

    fun buildAndExecute(input: OpIn?): OpOut? {
        // A null input skips execution and yields null. Otherwise the operation's own result is
        // returned.
        return input?.let { build().invoke(input) }
    }

    /**
     * To be used when the previous operation is to be used with a different scheme. Typically, one
     * would be able to use further [OperationScopeBuilder] specializations, this should be used as a fallback
     * for cases where no the specialization is not available yet.
     * @param newOperation The new [FileOperation] to be used appended to the current operation built from where
     * it was called.
     * @return An [OperationScopeBuilder] instance that can support any chain-able operations
     */
    fun <NOpOut> continueWith(newOperation: FileOperation<OpIn, NOpOut>): OperationScopeBuilder<OpIn, NOpOut> {
        // The current operation runs first on the same input and its result is discarded. Only
        // newOperation's result comes back.
        return OperationScopeBuilder<OpIn, NOpOut>(ChainedFileOperation(operation, newOperation))
    }

    /**
     * Selects a [Directory] for use by the next builder operation. Will still need
     * further specialization with file selectors for it to be usable.
     * @param directory A selector instance to obtain the [Directory].
     * @return An [OperationScopeBuilder] over the [Directory] that the [DirectorySelector]
     * accepts and is able to be used to specify the end operation.
     */
    fun inDirectory(directory: DirectorySelector): OperationScopeBuilder<Directory, OpOut> {
        // Unchecked cast that treats the held operation as taking a Directory.
        return OperationScopeBuilder(
            DirectorySelectingOperation(directory, operation as FileOperation<Directory, OpIn>)
                as FileOperation<Directory, OpOut>
        )
    }

    @Suppress("UNCHECKED_CAST")
    /**
     * To be used only with the case that the previous operation/operation that is to be built results in having only
     * [SpanDirectory]. While the cast is unchecked, it is safe since it is the end result of the
     * provided [MultiSpanSelector]. It acts as a [DirectorySelector] by selecting the multi-spans returned
     * from [MultiSpanSelector] as the [Directory]s to select [Directory]s from.
     * @param spanSelector The multi-spans selector to select the span directories and subsequent directories from
     * them.
     * @return A [MultiSpanOperationRunner] that runs the built operation on the span directories returned from the
     * [MultiSpanSelector].
     */
    fun onMultiSpans(spanSelector: MultiSpanSelector): MultiSpanOperationRunner {
        // The held operation is passed on as FileOperation<Directory, Directory> with no runtime
        // check of its real types.
        return MultiSpanOperationRunner(
            spanSelector,
            operation as FileOperation<Directory, Directory>
        )
    }

    /**
     * To be used only with the case that the previous operation/operation that is to be built results in having only
     * [SpanDirectory]. It acts as a [DirectorySelector] by selecting the span returned from [SpanSelector] as the
     * [Directory] to select [Directory]s from.
     * @param spanSelector The spans selector to select the span directory and subsequent directories from
     * it.
     * @return A [SpanOperationRunner] that runs the built operation on the span directory returned from the
     * [SpanSelector].
     */
    fun <SpansDir : SpanDirectory> onSpan(spanSelector: SpanSelector<SpansDir, OpIn?>): SpanOperationRunner {
        // The held operation is passed as is. The span selector supplies its OpIn input.
        return SpanOperationRunner(
            spanSelector as SpanSelector<SpanDirectory, Directory?>,
            operation as FileOperation<Directory, Any?>
        )
    }
}
