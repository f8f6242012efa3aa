package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.internal.video.RequestPermissionActivityLauncher
import ai.belmetor.library.screenshot.ScreenshotCaptor
import android.app.Activity

/**
 * The `MediaProjectionCapturingStrategy` object represents a capturing strategy using media projection APIs.
 * It extends `CapturingStrategy` and implements the `performCapture` method to initiate the media projection
 * capturing process.
 */
internal object MediaProjectionCapturingStrategy : CapturingStrategy() {

    /**
     * Performs the capturing process using media projection APIs.
     *
     * @param activity The Activity used for the capturing process.
     * @param callback The capturing callback to receive the captured screenshot or failure notification.
     */
    override fun performCapture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) =
        RequestPermissionActivityLauncher.start(
            activity, false, true, callback
        )
}
