package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.takeIfExists

/**
 * A [DirectorySelector] implementation that wraps any other [DirectorySelector] implementation
 * and returns the [Directory] selection if it exists.
 * @param directory A [DirectorySelector], typically a specialization of [DirectorySelector]
 * to wrap.
 */
internal class TakeIfExistsDirectorySelector(
    private val directory: DirectorySelector,
) : DirectorySelector {

    override operator fun invoke(input: Directory): Directory? {
        // A null from the wrapped selector short-circuits. Otherwise the selection is kept only if
        // takeIfExists returns it.
        return directory(input)?.takeIfExists()
    }
}
