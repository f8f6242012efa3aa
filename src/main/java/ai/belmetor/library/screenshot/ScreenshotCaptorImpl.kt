/*
 * Captures screenshots either through an app-supplied Bitmap provider or through the core capture
 * dispatcher, and reports the outcome to the request's callback. capture is synchronized and uses
 * the provider only when one is set and the request's activity validates. The provider then runs
 * on that activity's UI thread. Failures are reported as errors, logged, and passed to
 * onCapturingFailure.
 */
package ai.belmetor.library.screenshot

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequest
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import android.app.Activity
import android.graphics.Bitmap
import java.util.concurrent.Callable

object ScreenshotCaptorImpl : ScreenshotCaptor {

    /**
     * Set through setCustomProvider; null sends every request to the core dispatcher.
     */
    private var customProvider: Callable<Bitmap>? = null

    @Synchronized
    override fun capture(request: ScreenshotRequest) = runCatching {
        val validatedActivity = request.activity.validatedActivity

        // When a provider is set but the activity does not validate, the request falls back to the
        // dispatcher instead of failing.
        if (customProvider != null && validatedActivity != null) {
            captureOnUiThread(activity = validatedActivity, callback = request.listener)
        } else {
            CoreServiceLocator.screenshotCapture
                .dispatch(
                    request = request
                )
        }
    }.getOrElse { e ->
        val errorMessage = constructErrorMessage("couldn't capturing screenshot", e)
        InstabugCore.reportError(e, errorMessage)
        BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, e)
        request.listener.onCapturingFailure(e)
    }

    @JvmStatic
    fun setCustomProvider(screenshotProvider: Callable<Bitmap>?) {
        customProvider = screenshotProvider
    }

    private fun captureOnUiThread(activity: Activity, callback: ScreenshotCaptor.CapturingCallback) {
        logProviderUsage()
        // The provider is called later on the UI thread, so its failures are handled in
        // captureFromProvider and never reach the runCatching in capture.
        activity.runOnUiThread { captureFromProvider(callback) }
    }

    private fun captureFromProvider(listener: ScreenshotCaptor.CapturingCallback) {
        runCatching {
            // A null Bitmap, or a provider cleared before this runs, yields an
            // IllegalArgumentException failure that is not reported. Exceptions thrown in the
            // block, including from listener calls, are reported and logged, then passed to
            // onCapturingFailure.
            customProvider?.call()?.let { bitmap ->
                listener.onCapturingSuccess(bitmap)
            } ?: listener.onCapturingFailure(
                IllegalArgumentException(
                    "Null Bitmap from Custom Screenshot Provider"
                )
            )

        }.onFailure { e ->
            val errorMessage = constructErrorMessage("error while capturing screen shot using screenshotProvider", e)
            InstabugCore.reportError(e, errorMessage)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, e)
        }.onFailure { e ->
            listener.onCapturingFailure(e)
        }
    }

    private fun logProviderUsage() {
        BelmetorSDKLogger.i("BELMETOR-Core", "Using the supplied screenshotProvider to capture the screenshot")
    }
}
