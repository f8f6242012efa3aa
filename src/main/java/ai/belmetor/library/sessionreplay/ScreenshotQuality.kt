/*
 * Declares a source-retained IntDef, so lint can limit annotated Int parameters and types to the
 * three constants 0, 1 and 2 below.
 */
package ai.belmetor.library.sessionreplay

import androidx.annotation.IntDef

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
@IntDef(ScreenshotQuality.NORMAL, ScreenshotQuality.HIGH, ScreenshotQuality.GREYSCALE)
internal annotation class ScreenshotQuality {
    companion object {
        const val NORMAL = 0
        const val HIGH = 1
        const val GREYSCALE = 2
    }
}
