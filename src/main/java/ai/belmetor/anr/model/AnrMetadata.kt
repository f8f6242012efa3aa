/*
 * Immutable ANR details: session id, description, screenshots directory, background flag.
 */
package ai.belmetor.anr.model

import java.io.File

internal data class AnrMetadata(
    val sessionId: String,
    val description: String?,
    val reproScreenshotsDir: File?,
    val isBackground: Boolean
)
