/*
 * Composites a SurfaceView's content into an activity screenshot using PixelCopy. The mapper looks
 * for the first SurfaceView under the decor view and, if there is one, creates a blank bitmap of
 * its size and records its screen position. It then asks PixelCopy to fill the bitmap and draws
 * the copy onto the screenshot at that position. Any failure along the way yields the screenshot
 * unchanged.
 */
@file:JvmName("PixelCopyCapture2")

package ai.belmetor.library.instacapture.screenshot.pixelcopy

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.util.BelmetorSDKLogger
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * Returns a mapper that draws the content of the first SurfaceView of the activity
 * onto the full screenshot, or keeps the full screenshot when there is none.
 */
internal fun captureFullScreen(activity: Activity, processScheduler: Scheduler): Function<Bitmap, SingleSource<Bitmap>> {
    return Function<Bitmap, SingleSource<Bitmap>> { bitmap ->
        captureSurfaceOrFallback(
            activity,
            processScheduler,
            bitmap,
        )
    }
}

private fun captureSurfaceOrFallback(
    activity: Activity,
    processScheduler: Scheduler,
    bitmap: Bitmap,
): SingleSource<Bitmap> {
    val surfaceView = findSurfaceView(activity.window.decorView)

    if (surfaceView != null) {
        return captureSurfaceView(surfaceView, bitmap, processScheduler)
    }

    return Single.just(bitmap)
}

/**
 * Handles the pixel copy process and returns the captured bitmap.
 */
internal fun captureSurfaceView(
    surfaceView: SurfaceView,
    fullScreenshot: Bitmap,
    processScheduler: Scheduler,
): Single<Bitmap> {
    // A blank bitmap is created on the subscribing thread, and the copy is requested on
    // processScheduler. Drawing runs on whichever thread delivers the copy result, which is
    // usually the PixelCopy handler thread. onErrorReturnItem turns every failure into the
    // original screenshot, and drawPairOnto changes that same instance in place.
    return Single.create<Pair<Bitmap, IntArray>> { emitter ->
        emitSurfaceCapture(surfaceView, fullScreenshot, emitter)
    }
        .observeOn(processScheduler)
        .flatMap { pair: Pair<Bitmap, IntArray> -> captureFromPair(pair, surfaceView) }
        .map { pair: Pair<Bitmap, IntArray> ->
            drawPairOnto(pair, fullScreenshot)
            fullScreenshot
        }
        .onErrorReturnItem(fullScreenshot)
}

private fun emitSurfaceCapture(
    surfaceView: SurfaceView,
    fullScreenshot: Bitmap,
    emitter: SingleEmitter<Pair<Bitmap, IntArray>>,
) {
    try {
        val location = surfaceView.getScreenLocation()
        // createBitmap throws for a zero width or height, which ends in the untouched screenshot.
        // The config falls back to RGB_565 when the screenshot's config is null.
        val surfaceBitmap = Bitmap.createBitmap(
            surfaceView.width,
            surfaceView.height,
            fullScreenshot.config ?: Bitmap.Config.RGB_565,
        )
        emitter.onSuccess(surfaceBitmap to location)
    } catch (e: Throwable) {
        BelmetorSDKLogger.e(
            "BELMETOR-Core",
            "Something went wrong while capturing surfaceView ${e.message ?: ""}",
            e,
        )
        emitter.onError(e)
    }
}

internal fun captureFromPair(pair: Pair<Bitmap, IntArray>, surfaceView: SurfaceView): Single<Pair<Bitmap, IntArray>> {
    return Single.create<Pair<Bitmap, IntArray>> { emitter ->
        val bitmap = pair.first
        val surfaceLocation = pair.second
        try {
            requestPixelCopy(
                surfaceView,
                bitmap,
                createPixelCopyListener(emitter, bitmap, surfaceLocation),
            )
        } catch (error: Throwable) {
            // Exceptions thrown while requesting the copy are reported as non-fatal and then
            // emitted as errors.
            IBGDiagnostics.reportNonFatal(
                error,
                "Error capturing SurfaceView: ${error.message ?: ""}",
            )
            emitter.onError(error)
        }
    }
}

internal fun drawPairOnto(pair: Pair<Bitmap, IntArray>, fullScreenshot: Bitmap) {
    val bitmap = pair.first
    val surfaceLocation = pair.second
    // DST_ATOP keeps screenshot pixels where they are opaque and takes surface pixels where the
    // screenshot is transparent. For example, a screenshot pixel with alpha 0 becomes the surface
    // pixel, while one with alpha 255 stays as it is.
    val paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP) }
    val canvas = Canvas(fullScreenshot)
    canvas.drawBitmap(
        bitmap,
        surfaceLocation[0].toFloat(),
        surfaceLocation[1].toFloat(),
        paint,
    )
}

internal fun requestPixelCopy(
    surfaceView: SurfaceView,
    screenshot: Bitmap,
    listener: PixelCopy.OnPixelCopyFinishedListener,
) {
    // If the view is detached or its surface is missing or invalid, the listener gets
    // ERROR_SOURCE_INVALID at once, on the calling thread.
    val surface = surfaceView.holder?.surface
    if (surfaceView.isAttachedToWindow && surface != null && surface.isValid) {
        PixelCopy.request(
            surfaceView,
            screenshot,
            listener,
            PixelCopyHandler.handler,
        )
    } else {
        listener.onPixelCopyFinished(PixelCopy.ERROR_SOURCE_INVALID)
    }
}

/**
 * Searches depth-first in child order and returns the first match. For children [group holding S1,
 * S2], S1 is returned; null or any other view gives null.
 */
internal fun findSurfaceView(view: View?): SurfaceView? {
    return when (view) {
        is SurfaceView -> view
        is ViewGroup -> {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                findSurfaceView(child)?.let { return it }
            }
            null
        }

        else -> null
    }
}

internal fun createPixelCopyListener(
    emitter: SingleEmitter<Pair<Bitmap, IntArray>>,
    screenshot: Bitmap,
    surfaceLocation: IntArray,
): PixelCopy.OnPixelCopyFinishedListener {
    return PixelCopy.OnPixelCopyFinishedListener { resultCode ->
        onPixelCopyResult(screenshot, emitter, surfaceLocation, resultCode)
    }
}

private fun onPixelCopyResult(
    screenshot: Bitmap,
    emitter: SingleEmitter<Pair<Bitmap, IntArray>>,
    surfaceLocation: IntArray,
    resultCode: Int,
) {
    // On failure the surface bitmap is recycled before erroring, since it will never be drawn.
    if (resultCode == PixelCopy.SUCCESS) {
        val result = screenshot to surfaceLocation
        emitter.onSuccess(result)
    } else {
        screenshot.recycle()
        val errorMsg = "Error capturing SurfaceView via PixelCopy.request, resultCode: $resultCode"
        BelmetorSDKLogger.e("BELMETOR-Core", errorMsg)
        emitter.onError(Exception(errorMsg))
    }
}

/**
 * getLocationOnScreen writes the x coordinate to index 0 and the y coordinate to index 1.
 */
internal fun View.getScreenLocation(): IntArray {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return location
}
