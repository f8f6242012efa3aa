package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT

/**
 * Select a span from [input] then executes [operation] on the span selected.
 *
 * @param spanSelector is responsible for selecting the span
 * @param operation The operation to be executed on the selected span
 * @return results the result of executing [operation] on the selected span
 **/
internal class SpanOperation(
    private val spanSelector: SpanSelector<SpanDirectory, Directory?>,
    private val operation: FileOperation<Directory, Any?>,
) : FileOperation<SpanDirectory, Any?> {

    override fun invoke(input: SpanDirectory): Any? {
        // Exceptions from the selector or the operation are caught, logged and reported, and the
        // call returns null.
        return runCatching {
            "[File Op] Operating on a span from parent $input".logDWithThreadName()
            val selectedSpan = spanSelector(input)
            (if (selectedSpan != null) {
                "[File Op] Selected span directory $selectedSpan for operations".logVWithThreadName()
                operation(selectedSpan)
            } else null)
                ?: run {
                    "[File Op] Span selector produced null or operation result is null".logDWithThreadName()
                    // A null selection and a null operation result take this same path, so callers
                    // cannot tell them apart.
                    null
                }
        }.getOrLogAndReport(null, "[File Op] Error while operating on span".prefixedWithT())
    }
}
