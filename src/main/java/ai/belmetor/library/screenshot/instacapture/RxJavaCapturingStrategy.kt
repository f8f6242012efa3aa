package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.R
import ai.belmetor.library.instacapture.screenshot.ScreenshotHelper
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.screenshot.ScreenshotCaptor
import ai.belmetor.library.util.BelmetorSDKLogger
import android.app.Activity

/**
 * The `RxJavaCapturingStrategy` object represents a capturing strategy using traditional capturing methods.
 * It implements the `ScreenshotCapturingStrategy` interface and its `capture` method to perform
 * screenshot capturing.
 */
internal object RxJavaCapturingStrategy : ScreenshotCapturingStrategy {

    /**
     * Captures a screenshot using traditional capturing methods and returns the captured screenshot through the callback.
     *
     * @param activity The Activity used for the capturing process.
     * @param callback The capturing callback to receive the captured screenshot or failure notification.
     */
    override fun capture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) {
        // Works on a copy of the ignored IDs with the floating button ID removed, so that view is
        // not ignored during capture. The shared array stays unchanged.
        runCatching {
            CoreServiceLocator.ignoredViewsIds
                .toMutableList()
                .apply { remove(R.id.instabug_floating_button) }
                .run {
                    // Only a non-null result reaches onCapturingSuccess. Thrown errors are logged
                    // and then sent to onCapturingFailure.
                    ScreenshotHelper.captureScreenshot(activity, toIntArray())?.blockingFirst()
                }
        }.onFailure {
            BelmetorSDKLogger.v("BELMETOR-Core", "something went wrong while capturing screenshot using rxjava")
        }.onFailure(callback::onCapturingFailure).getOrNull()?.let(callback::onCapturingSuccess)
    }
}
