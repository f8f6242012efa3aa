package ai.belmetor.library.screenshot

import ai.belmetor.library.screenshot.instacapture.ScreenshotRequest
import android.graphics.Bitmap

/**
 * Captures a screenshot of the activity a request names.
 */
interface ScreenshotCaptor {
    fun capture(request: ScreenshotRequest)

    interface CapturingCallback {
        fun onCapturingSuccess(bitmap: Bitmap)

        fun onCapturingFailure(throwable: Throwable)
    }
}
