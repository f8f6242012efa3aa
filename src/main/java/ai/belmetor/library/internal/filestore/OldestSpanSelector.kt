package ai.belmetor.library.internal.filestore

/**
 * Selects the oldest span directory on each invocation, only if the number
 * of files in the parent greater than a threshold
 */
internal class OldestSpanSelector(private val limit: Int) :
    SpanSelector<SpanDirectory, Directory?> {

    override fun invoke(input: SpanDirectory): Directory? {
        // The comparison is strict: with threshold 5, five entries select nothing and six select
        // the least recently modified.
        return input.directories()
            .takeIf { it.size > limit }
            ?.minByOrNull { it.lastModified() }
    }
}
