package ai.belmetor.library.internal.filestore

internal class AllSpansSelector :
    MultiSpanSelector {
    override fun invoke(input: SpanDirectory): List<Directory> {
        // Every entry is returned unfiltered, in whatever order directories() gives.
        return input.directories()
    }
}
