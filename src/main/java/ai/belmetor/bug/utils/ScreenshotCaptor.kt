/*
 * Captures the screen of the currently tracked activity through the core screenshot service and
 * writes the bitmap to a PNG file, reporting the file's Uri or an error through one
 * CaptureCallback. capture fails at once when no activity is tracked; otherwise the core captor's
 * success callback does the file work, and an exception there also ends in onScreenshotFailed.
 */
package ai.belmetor.bug.utils

import ai.belmetor.bug.SdkStateManager
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.screenshot.ScreenshotCaptor as CoreScreenshotCaptor
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequest
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequestArgs
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/**
 * Takes the bug report's initial screenshot of the current screen and saves it as a PNG in the
 * report's directory.
 */
open class ScreenshotCaptor {
    interface CaptureCallback {
        fun onScreenshotCaptured(screenshotUri: Uri?)

        fun onScreenshotFailed(error: Throwable?)
    }

    companion object {
        @JvmStatic
        fun capture(callback: CaptureCallback) {
            val activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity()
            if (activity == null) {
                callback.onScreenshotFailed(IllegalStateException("No screen to capture"))
                return
            }
            val request = ScreenshotRequestArgs(
                INITIAL_SCREENSHOT,
                activity,
                object : CoreScreenshotCaptor.CapturingCallback {
                    override fun onCapturingSuccess(bitmap: Bitmap) {
                        runCatching {
                            // With no report in progress, or a report without an id, the file goes
                            // into the directory named "current".
                            val bugId = SdkStateManager.getInstance().bug?.id ?: "current"
                            // The !! throws when no directory path comes back; runCatching turns
                            // that into onScreenshotFailed. The result of mkdirs is ignored, so an
                            // existing directory is fine.
                            val dir = File(BugReportPaths.getBugReportDirectory(activity, bugId)!!).apply { mkdirs() }
                            // The millisecond timestamp keeps successive captures for one report
                            // apart.
                            val file = File(dir, "bug_${System.currentTimeMillis()}_.png")
                            // use closes the stream even when compress throws; PNG is lossless, so
                            // the quality of 100 has no effect.
                            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                            Uri.fromFile(file)
                        }.onSuccess { callback.onScreenshotCaptured(it) }
                            .onFailure { callback.onScreenshotFailed(it) }
                    }

                    override fun onCapturingFailure(throwable: Throwable) {
                        callback.onScreenshotFailed(throwable)
                    }
                },
            )
            // Results come back only through the callbacks in the request built above.
            CoreServiceLocator.screenshotCaptor.capture(ScreenshotRequest.createScreenshotRequest(request))
        }

        private const val INITIAL_SCREENSHOT = 1
    }
}
