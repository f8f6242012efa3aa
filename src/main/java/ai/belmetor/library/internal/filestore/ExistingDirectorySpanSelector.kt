package ai.belmetor.library.internal.filestore

/**
 * A [SpanSelector] that selects a single span directory if it exists.
 */
internal class ExistingDirectorySpanSelector : SpanSelector<SpanDirectory, Directory> {
    override fun invoke(input: SpanDirectory): Directory? {
        val selectedSpan = input.spanDirectory()
        // Unlike SpanDirectorySelector, this yields null for a span directory that is absent from
        // disk.
        return if (selectedSpan == null || !selectedSpan.exists()) {
            null
        } else {
            selectedSpan
        }
    }
}
