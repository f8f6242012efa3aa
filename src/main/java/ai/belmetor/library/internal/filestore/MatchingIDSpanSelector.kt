package ai.belmetor.library.internal.filestore

/**
 * A span selector implementation that selects a span directory by an `id` if it exists.
 * @param spanId A String that matches the id of a span directory
 */
internal class MatchingIDSpanSelector<In : SpanDirectory, SpanDir : Directory>(
    val spanId: String,
) : SpanSelector<In, SpanDir> {

    override operator fun invoke(input: In): SpanDir? {
        val currentSpanDirectory = input.spanDirectory()
        // A null current span never matches spanId, so the lookup falls through to
        // SpanDirectoryByIdSelector.
        return if (currentSpanDirectory?.name == spanId) {
            // Unchecked cast to the caller's SpanDir type.
            currentSpanDirectory as SpanDir?
        } else {
            SpanDirectoryByIdSelector(spanId)(input) as SpanDir?
        }
    }
}
