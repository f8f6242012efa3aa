package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.screenshot.ScreenshotCaptor
import android.app.Activity

/**
 * A way of capturing the screen: MediaProjection when the settings ask for it, else PixelCopy.
 */
internal interface ScreenshotCapturingStrategy {
    fun capture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback)

    object Factory {
        fun getStrategy(type: Int): ScreenshotCapturingStrategy =
            CapturingStrategy.getStrategy(type) ?: RxJavaCapturingStrategy
    }
}
