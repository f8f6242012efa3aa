package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT

/**
 * This class is a syntactic sugar over [SpanOperation]. It simplifies the process for dealing with a Directory directly
 * that is not a Span.
 *
 * All it does is take in a [DirectorySelector], similar to [SpanSelector] and select the required directory.
 * After that it can execute [operation] on the selected Directory.
 *
 *  @param operation is the operation that will be responsible for operating on each Directory that is selected.
 *  @param directorySelector that will select the directories that will be [operation] is executed on.
 */
internal class DirectorySelectingOperation(
    private val directorySelector: DirectorySelector,
    private val operation: FileOperation<Directory, Any?>,
) : FileOperation<Directory, Any?> {

    override fun invoke(input: Directory): Any? {
        // Exceptions from the selector or the operation are caught, logged and reported, and the
        // call returns null.
        return runCatching {
            "[File Op] Operating on directory from parent $input".logDWithThreadName()
            // The selector runs against the parent directory passed in, not against the directory
            // the operation finally receives.
            val selectedDirectory = directorySelector(input)
            (if (selectedDirectory != null) {
                "[File Op] Selected directory $selectedDirectory for operations".logVWithThreadName()
                operation(selectedDirectory)
            } else null)
                ?: run {
                    "[File Op] Directory selector produced null or operation result is null".logDWithThreadName()
                    // A null selection and a null operation result log the same message and both
                    // return null, so callers cannot tell them apart.
                    null
                }
        }.getOrLogAndReport(null, "[File Op] Error while operating on directory".prefixedWithT())
    }
}
