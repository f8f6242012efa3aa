package ai.belmetor.library.internal.filestore

/**
 * A multi-span selector that selects a mutable list of the span directories, including the
 * current span directory if there is one.
 */
internal class AllDirectoriesSpanSelector : MultiSpanSelector {

    override operator fun invoke(input: SpanDirectory): MutableList<Directory> {
        val spanDirectories: MutableList<Directory> = input.directories().toMutableList()
        val currentSpanDirectory: Directory? = input.spanDirectory()

        if (currentSpanDirectory != null) {
            // The current span is appended last, after the listed directories. No duplicate check
            // is made against that list.
            spanDirectories.add(currentSpanDirectory)
        }

        return spanDirectories
    }
}
