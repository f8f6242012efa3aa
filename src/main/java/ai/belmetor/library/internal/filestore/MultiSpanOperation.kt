package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT

/**
 * Select multiple spans from [input] then executes [operation] on each span selected.
 * the resulted list will contain the result of executing [operation] on each [Directory] selected.
 *
 * @param spansSelector is responsible for selecting the spans
 * @param operation The operation to be executed on each Directory selected
 * @return results a list containing the result of every operation executed on each span.
 **/
internal class MultiSpanOperation(
    private val spansSelector: MultiSpanSelector,
    private val operation: FileOperation<Directory, Any?>,
) : FileOperation<SpanDirectory, List<Any?>> {

    override fun invoke(input: SpanDirectory): List<Any?> {
        // One failing span discards every result already produced, and the whole call returns an
        // empty list.
        return runCatching {
            "[File Op] Operating on multi spans from parent $input".logDWithThreadName()
            val spans = spansSelector(input)
            "[File Op] Selected ${spans.size} spans for operations".logVWithThreadName()
            // Spans are processed one after another in selector order, and each one gets exactly
            // one entry, nulls included, in that order.
            val results = spans.map {
                operation(it)
            }
            results
        }.getOrLogAndReport(emptyList<Any?>(), "[File Op] Error while operating on multi spans".prefixedWithT())
    }
}
