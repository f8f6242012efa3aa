package ai.belmetor.library.internal.filestore

import java.io.File

/**
 * Selects a [File] inside the given parent directory, or null when there is none.
 */
internal fun interface FileSelector<in D : Directory> {
    operator fun invoke(input: D): File?
}
