package ai.belmetor.library.screenshot.instacapture

import ai.belmetor.library.instacapture.ActivityReferenceManager
import ai.belmetor.library.internal.utils.memory.IBGLowMemroyWarning
import ai.belmetor.library.screenshot.ScreenshotCaptor
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.memory.MemoryUtils
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import java.util.concurrent.Future

/**
 * Internal implementation class of [ScreenshotRequest] responsible for handling screenshot capturing requests.
 * This class coordinates the capture process, including memory checking and view masking before sending the result to the provided listener.
 */
internal class CapturingScreenshotRequest(
    override val listener: ScreenshotCaptor.CapturingCallback,
    override val activity: ActivityReferenceManager,
    private val capturingStrategy: ScreenshotCapturingStrategy,
    private val hierarchyExtractor: ViewHierarchyExtractor
) : ScreenshotRequest {

    // Helper method to check if the device is in a low memory state.
    private fun checkLowMemory(
        activity: Activity,
        callback: ScreenshotCaptor.CapturingCallback
    ): Boolean {
        // Returns true only after the callback has been notified, so the caller should just
        // return.
        if (MemoryUtils.isLowMemory(activity)) {
            val errorMessage = "Couldn't take initial screenshot due to low memory"
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage)
            callback.onCapturingFailure(IBGLowMemroyWarning("Your activity is currently in low memory"))
            return true
        }
        return false
    }

    /**
     * Orchestrates the capture and masking process.
     * It first extracts the regions to be masked and then uses the capturing strategy
     * to take the screenshot and apply the masks in a chained callback.
     */
    private fun captureMasked(activity: Activity) {
        // 1. Start extracting the regions to mask in the background.
        val rectsToMaskFuture = hierarchyExtractor.extract(activity)

        // 2. Define the chained callback that will receive the screenshot and start masking.
        val maskingCallback = createMaskingCallback(rectsToMaskFuture)

        // 3. Start the capture. The result will be passed to our chained callback.
        capturingStrategy.capture(activity, maskingCallback)
    }

    /**
     * Creates the intermediate callback responsible for receiving the captured bitmap,
     * applying the masks, and then forwarding the result to the original listener.
     */
    private fun createMaskingCallback(rectsToMaskFuture: Future<List<Rect>>): ScreenshotCaptor.CapturingCallback {
        // Masking runs on whichever thread the strategy calls back on. Capture failures skip
        // masking and go straight to the listener.
        return object : ScreenshotCaptor.CapturingCallback {
            // This callback is triggered when the screenshot is ready.
            override fun onCapturingSuccess(bitmap: Bitmap) {
                // Errors from the future, such as ExecutionException, and drawing errors are both
                // reported once, as a MaskingException wrapping the cause.
                runCatching {
                    // This call will block until the rectangles are ready.
                    val rects = rectsToMaskFuture.get()
                    drawMasks(bitmap, rects)
                }.onSuccess { maskedBitmap ->
                    listener.onCapturingSuccess(maskedBitmap)
                }.onFailure { throwable ->
                    BelmetorSDKLogger.w("BELMETOR-Core", "couldn't mask bitmap".constructErrorMessage(throwable))
                    listener.onCapturingFailure(
                        MaskingException(
                            "Couldn't mask screenshot",
                            throwable
                        )
                    )
                }
            }

            override fun onCapturingFailure(throwable: Throwable) =
                listener.onCapturingFailure(throwable)
        }
    }

    /**
     * Draws black rectangles over the masked regions on the given bitmap.
     * Modifies the bitmap in place.
     */
    private fun drawMasks(bitmap: Bitmap, rects: List<Rect>): Bitmap {
        // Canvas(bitmap) throws for an immutable bitmap, and that surfaces as a MaskingException.
        val canvas = Canvas(bitmap)
        // A default Paint fills in opaque black.
        val paint = Paint()
        rects.forEach { rect ->
            canvas.drawRect(rect, paint)
        }
        // Returns the same instance that was passed in, now masked.
        return bitmap
    }

    override fun start() {
        // The checks run in order. Each failure notifies the listener exactly once and then
        // returns.
        val validatedActivity = activity.getValidatedActivity()
        if (validatedActivity == null) {
            listener.onCapturingFailure(NullActivityException("Can't capture screenshot due to null activity"))
            return
        }

        if (checkLowMemory(validatedActivity, listener)) {
            return
        }

        BelmetorSDKLogger.d("BELMETOR-Core", "start capture screenshot")

        captureMasked(validatedActivity)
    }
}
