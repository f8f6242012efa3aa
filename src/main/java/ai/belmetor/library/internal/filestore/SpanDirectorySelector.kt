package ai.belmetor.library.internal.filestore

/**
 * A [SpanSelector] that returns the span directory of a [SpanDirectory].
 */
internal class SpanDirectorySelector : SpanSelector<SpanDirectory, Directory> {
    override fun invoke(input: SpanDirectory): Directory? {
        // There is no existence check, so the returned directory may be absent from disk.
        return input.spanDirectory()
    }
}
