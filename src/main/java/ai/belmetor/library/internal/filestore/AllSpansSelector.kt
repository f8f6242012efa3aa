package ai.belmetor.library.internal.filestore

internal class AllSpansSelector :
    MultiSpanSelector<SpanDirectory, List<Directory>> {
    override fun invoke(input: SpanDirectory): List<Directory> {
        // Every entry is returned unfiltered, in whatever order b() gives.
        return input.b()
    }
}
