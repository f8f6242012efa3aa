package ai.belmetor.library.internal.filestore

/**
 * Selects a [Directory] relative to the given parent directory, or null when there is none.
 */
internal fun interface DirectorySelector {
    operator fun invoke(input: Directory): Directory?
}
