/*
 * Keeps screenshot quality values 0, 1 and 2 unchanged; null or any other value becomes 0.
 */
package ai.belmetor.library.sessionreplay.monitoring.mappers

import ai.belmetor.library.sessionreplay.ScreenshotQuality

internal fun ScreenshotQuality.Companion.map(mode: Int?): Int {
    return when (mode) {
        0 -> 0
        1 -> 1
        2 -> 2
        else -> 0
    }
}
