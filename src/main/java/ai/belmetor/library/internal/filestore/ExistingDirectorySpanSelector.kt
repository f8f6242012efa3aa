package ai.belmetor.library.internal.filestore

/**
 * A [SpanSelector] that selects a single span directory if it exists.
 */
internal class ExistingDirectorySpanSelector<In : SpanDirectory, Out : Directory> : SpanSelector<In, Out> {
    override fun invoke(input: In): Out? {
        val selectedSpan = input.spanDirectory()
        // Unlike SpanDirectorySelector, this yields null for a span directory that is absent from
        // disk.
        return if (selectedSpan == null || !selectedSpan.exists()) {
            null
        } else {
            // Unchecked cast to the caller's span type, as in MatchingIDSpanSelector.
            selectedSpan as Out?
        }
    }
}
