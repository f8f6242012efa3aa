package ai.belmetor.library.internal.filestore

/**
 * A multi span selector implementation that selects the directories of the given [SpanDirectory]
 * whose names match the given [idsList].
 * @param idsList A [List] of Strings that has the ids of the directories to be selected.
 */
internal class ListedDirectoriesSpanSelector(
    private val idsList: List<String>,
) : MultiSpanSelector {

    override operator fun invoke(input: SpanDirectory): List<Directory> {
        val list = mutableListOf<Directory>()
        input.directories().forEach {
            // Names must match exactly. The output keeps the order of directories(), duplicate ids
            // add nothing extra, and an empty idsList selects nothing.
            if (idsList.contains(it.name)) {
                list.add(it)
            }
        }
        return list
    }
}
