package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.screenshot.ScreenshotCaptor
import ai.belmetor.library.screenshot.ScreenshotCaptureManager
import android.app.Activity

/**
 * The `ScreenshotCaptorStrategy` object represents a capturing strategy for taking screenshots by leveraging the
 * `ScreenshotCaptureManager`. It extends `CapturingStrategy` and implements the `performCapture`
 * method to initiate the screenshot capturing process.
 */
internal object ScreenshotCaptorStrategy : CapturingStrategy() {

    /**
     * Performs the capturing process using the `ScreenshotCaptureManager` instance.
     *
     * @param activity The Activity used for the capturing process.
     * @param callback The capturing callback to receive the captured screenshot or failure notification.
     */
    override fun performCapture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) {
        // The activity is not used here. The manager singleton runs the capture and reports
        // success or failure through the callback.
        ScreenshotCaptureManager.getInstance().startCapture(callback)
    }
}
