package ai.belmetor.commons.caching

import ai.belmetor.library.SpansCacheDirectory
import ai.belmetor.library.model.State
import java.io.File
import java.util.concurrent.ExecutionException

/**
 * Finds the span directory associated with the given state.
 *
 * @param state The state containing the appLaunchId and eligibleForScreenshots flag.
 * @return The File directory if a valid, eligible directory is found matching the appLaunchId; otherwise, null.
 */
@Throws(InterruptedException::class, ExecutionException::class)
internal fun SpansCacheDirectory.getOldSpanDir(state: State): File? {
    // Both checks run before listing directories, so ineligible states cost no disk scan.
    val appLaunchId = state.appLaunchId ?: return null
    if (!state.isEligibleForScreenshots()) return null

    // The directory name must equal appLaunchId exactly; the first match wins, else null.
    return getOldSpansDirectories().filterIsInstance<File>().firstOrNull { directory ->
        directory.name == appLaunchId
    }
}
