package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.core.eventbus.AutoScreenRecordingEventBus
import ai.belmetor.library.internal.video.ScreenRecordingServiceAction
import ai.belmetor.library.screenshot.ScreenshotCaptor
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.util.BelmetorSDKLogger
import android.app.Activity

/**
 * An abstract class implementing the `ScreenshotCapturingStrategy` interface for capturing screenshots using media
 * projection APIs. It provides common functionality for handling the capturing process using media projection APIs.
 */
internal abstract class CapturingStrategy : ScreenshotCapturingStrategy {

    /**
     * Captures a screenshot using media projection APIs. The captured screenshot is passed to the provided capturing
     * callback.
     *
     * @param activity The Activity used for the capturing process.
     * @param callback The capturing callback to receive the captured screenshot or failure notification.
     */
    override fun capture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) {
        BelmetorSDKLogger.d("BELMETOR-Core", "start capture screenshot Using MediaProjection")
        runCatching {
            // A finishing activity is skipped silently: neither performCapture nor any callback
            // method runs.
            if (activity.isFinishing.not()) {
                // Recording stops before the capture begins. This call is inside runCatching, so
                // its failures also reach the callback.
                stopRecordingIfNeeded()
                performCapture(activity, callback)
            }
        }.onFailure {
            // A failure is logged first and then passed to callback.onCapturingFailure.
            BelmetorSDKLogger.v("BELMETOR-Core", "something went wrong while capturing screenshot Using MediaProjection")
        }.onFailure(callback::onCapturingFailure)
    }

    /**
     * Checks if screen recording is in progress and stops it if necessary.
     */
    private fun stopRecordingIfNeeded() {
        if (SettingsManager.getInstance().isScreenCurrentlyRecorded) {
            AutoScreenRecordingEventBus.getInstance()
                .post(ScreenRecordingServiceAction.CustomeActions.STOP_TRIM_KEEP)
        }
    }

    /**
     * Abstract method to be implemented by subclasses for performing the actual capturing process. Subclasses are
     * responsible for handling the capturing process using media projection APIs.
     *
     * @param activity The Activity used for the capturing process.
     * @param callback The capturing callback to receive the captured screenshot or failure notification.
     */
    abstract fun performCapture(activity: Activity, callback: ScreenshotCaptor.CapturingCallback)

    companion object {
        private fun isMediaProjectionEnabled(): Boolean {
            return SettingsManager.getInstance().isScreenshotByMediaProjectionEnabled
        }

        fun getStrategy(type: Int): ScreenshotCapturingStrategy? {
            // Returns null whenever media projection capture is disabled in settings, whatever the
            // type.
            return if (isMediaProjectionEnabled()) {
                strategyForType(type)
            } else {
                null
            }
        }

        // Only 0 and 1 map to a strategy; any other type yields null.
        private fun strategyForType(type: Int) = when (type) {
            0 -> MediaProjectionCapturingStrategy
            1 -> ScreenshotCaptorStrategy
            else -> null
        }
    }
}
