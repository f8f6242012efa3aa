/*
 * Captures one view's pixels at construction time and turns them into a hash string on demand. The
 * constructor picks a downscale factor. It then either records a Picture, for a view group's
 * background or an ordinary view, or starts an asynchronous PixelCopy for unmasked texture and
 * surface views. That copy's callback, run on the snapshotter's copy thread, fills a pooled
 * bitmap. renderHash later draws whatever was captured into a bitmap, encodes it and hands the
 * bitmap back to the pool. Construction must come before renderHash. renderHash releases the
 * captured picture and bitmap every time it runs.
 */
package session.replay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Picture
import android.graphics.PorterDuff
import android.os.Handler
import android.view.PixelCopy
import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import kotlin.math.max
import kotlin.time.measureTime

class ViewBitmapRendering(
    viewToCapture: View,
    logger: ForwardingLogger,
    withMasking: Boolean,
    viewCache: ViewSnapshotter,
) : SnapshotRenderer {
    /**
     * Construction time in epoch milliseconds; ViewSnapshotter compares it with the current time
     * to decide when a cached rendering is old enough to replace.
     */
    val createdAt = System.currentTimeMillis()
    /**
     * Set by a successful PixelCopy callback, or reused by renderHash as its drawing target; it is
     * always a bitmap taken from the snapshotter's pool, so renderHash returns it there.
     */
    private var surfaceBitmap: Bitmap? = null
    /**
     * Cached result of renderHash; once set, later calls return it without drawing again.
     */
    private var bitmapHash: String? = null
    /**
     * Recorded drawing commands for view-group backgrounds and ordinary views; null for texture
     * and surface views and for view groups without a background.
     */
    private var picture: Picture? = null

    /**
     * Target bitmap size is the view's size times the scale, truncated, so very small views can
     * come out as 0.
     */
    val scaledWidth: Int
    val scaledHeight: Int

    // this is used to compute the time in milliseconds to skip snapshot of complex layouts,
    // depending on how long it takes to record the picture
    var throttleMillis: Long = 1000L
    /**
     * Stays null when either scaled dimension is 0, because no capture branch runs;
     * ViewSnapshotter then never replaces that cached rendering.
     */
    var renderType: RenderType? = null

    init {
        val originalWidth = viewToCapture.width
        val originalHeight = viewToCapture.height

        // Containers and image-like views are captured at a quarter of their size, other views at
        // half; a 1080×1920 layout becomes 270×480, while a 400×100 button becomes 200×50.
        val scale = when {
            viewToCapture is ViewGroup ||
                viewToCapture is ImageView ||
                viewToCapture is TextureView ||
                viewToCapture is SurfaceView -> {
                0.25f
            }
            else -> 0.5f
        }

        scaledWidth = (viewToCapture.width * (scale)).toInt()
        scaledHeight = (viewToCapture.height * (scale)).toInt()

        // A view 3 pixels wide gives 0.75, truncated to 0, so nothing is recorded and renderHash
        // returns null; Bitmap.createBitmap would also reject a zero size.
        if (scaledWidth > 0 && scaledHeight > 0) {
            if (viewToCapture is ViewGroup) {
                renderType = RenderType.VIEW_GROUP
                // Only the group's background drawable is recorded, not its children; without a
                // background the picture stays null and there is nothing to hash.
                val backgroundDrawable = viewToCapture.background
                if (backgroundDrawable != null) {
                    // Recording time sets the throttle: elapsed milliseconds times 1000, with a
                    // floor of 1000, so 3 ms gives 3000 ms and under 1 ms gives 1000 ms.
                    val elapsed = measureTime {
                        picture =
                            Picture().apply {
                                val canvas =
                                    this.beginRecording(
                                        scaledWidth,
                                        scaledHeight,
                                    )

                                // The recording area is already the scaled size, so scaling the
                                // canvas fits the full-size drawable into it.
                                canvas.scale(scale, scale)
                                backgroundDrawable.draw(canvas)
                                this.endRecording()
                            }
                    }

                    throttleMillis =
                        (elapsed.inWholeMilliseconds * 1000)
                            .coerceIn(1000L, max(elapsed.inWholeMilliseconds, 1000L) * 1000)
                }
            } else if (viewToCapture is TextureView) {
                renderType = RenderType.TEXTURE_VIEW
                // When masking is requested, texture content is not copied at all, so the
                // rendering has no source and yields no hash.
                if (!withMasking) {
                    copyTextureView(viewToCapture, viewCache, logger)
                }
            } else if (viewToCapture is SurfaceView) {
                renderType = RenderType.SURFACE_VIEW
                // As with texture views, a masked surface view is left uncaptured.
                if (!withMasking) {
                    copySurfaceView(viewToCapture, viewCache, logger)
                }
            } else {
                // ImageView and other non-container views land here and are recorded whether or
                // not masking is on.
                if (withMasking) {
                    renderType = RenderType.BASIC_VIEW
                    picture =
                        Picture().apply {
                            // The recording area is the original size while drawing is scaled
                            // down, so content fills the top-left scaledWidth×scaledHeight region,
                            // which is what renderHash's bitmap receives.
                            val canvas =
                                this.beginRecording(
                                    originalWidth,
                                    originalHeight,
                                )

                            // With masking, the view draws through a BatchException wrapper, and
                            // the scale is applied to its delegate, the canvas actually being
                            // recorded.
                            val wrappedCanvas = BatchException(canvas)
                            wrappedCanvas.delegate.scale(scale, scale)
                            viewToCapture.draw(wrappedCanvas)
                            this.endRecording()
                        }
                } else {
                    renderType = RenderType.BASIC_VIEW
                    picture =
                        Picture().apply {
                            val canvas =
                                this.beginRecording(
                                    originalWidth,
                                    originalHeight,
                                )

                            canvas.scale(scale, scale)
                            viewToCapture.draw(canvas)
                            this.endRecording()
                        }
                }
            }
        }
    }

    private fun copySurfaceView(
        viewToSnapshot: SurfaceView,
        viewCache: ViewSnapshotter,
        logger: ForwardingLogger,
    ) {
        val surface = viewToSnapshot.holder.surface
        // PixelCopy needs a valid surface; an invalid one is logged and skipped, leaving the
        // rendering without a bitmap.
        if (surface.isValid) {
            val bitmap =
                viewCache
                    .obtainBitmap(
                        scaledWidth,
                        scaledHeight,
                    )
            // PixelCopy scales the surface into the pooled bitmap's dimensions and reports on the
            // copy thread's handler, so surfaceBitmap is set asynchronously and may still be null
            // when renderHash first runs.
            PixelCopy.request(
                surface,
                bitmap,
                {
                    if (it == PixelCopy.SUCCESS) {
                        surfaceBitmap = bitmap
                        logger.logger?.debug("AndroidViewBitmapRendering: Successfully copied surface view to bitmap")
                    } else {
                        // On failure the bitmap goes straight back to the pool.
                        viewCache.bitmapPool.release(bitmap)
                        logger.error(
                            "AndroidViewBitmapRendering: Failed to copy surface view to bitmap: $it",
                        )
                    }
                },
                Handler(viewCache.copyThread.getLooper()),
            )
        } else {
            logger.logger?.warn("AndroidViewBitmapRendering: SurfaceView holder surface is not valid, skipping screenshot")
        }
    }

    private fun copyTextureView(
        viewToSnapshot: TextureView,
        viewCache: ViewSnapshotter,
        logger: ForwardingLogger,
    ) {
        if (viewToSnapshot.isAvailable) {
            logger.logger?.debug("TextureView is available, proceeding with screenshot")
            // A Surface is wrapped around the texture so PixelCopy can read it; the callback
            // releases it whether the copy succeeds or fails.
            val surface = Surface(viewToSnapshot.surfaceTexture)

            val bitmap =
                viewCache
                    .obtainBitmap(
                        scaledWidth,
                        scaledHeight,
                    )

            PixelCopy.request(
                surface,
                bitmap,
                {
                    surface.release()
                    if (it == PixelCopy.SUCCESS) {
                        surfaceBitmap = bitmap
                        logger.debug(
                            "AndroidViewBitmapRendering: Successfully copied texture view to bitmap $this",
                        )
                    } else {
                        viewCache.bitmapPool.release(bitmap)
                        logger.error(
                            "AndroidViewBitmapRendering: Failed to copy texture view to bitmap: $it",
                        )
                    }
                },
                Handler(viewCache.copyThread.getLooper()),
            )
        } else {
            logger.logger?.warn("AndroidViewBitmapRendering: TextureView is not available, skipping screenshot")
        }
    }

    override fun renderHash(
        viewCache: ViewSnapshotter,
        logger: ForwardingLogger,
    ): String? {
        try {
            // Work happens only while no hash is stored and something was captured.
            if (bitmapHash == null) {
                if (surfaceBitmap != null || picture != null) {
                    logger.debugLazy(ViewRenderingMessage(this))
                    // A copied bitmap is hashed as it is; for a recorded picture, a pooled bitmap
                    // of the scaled size is taken and the picture is drawn onto it.
                    val massagedBitmap =
                        surfaceBitmap ?: viewCache.obtainBitmap(
                            scaledWidth,
                            scaledHeight,
                        )

                    val canvas = Canvas(massagedBitmap)

                    val picture = picture

                    picture?.let {
                        it.draw(canvas)
                    }

                    bitmapHash =
                        massagedBitmap.encodeBitmap()

                    // Pixels are cleared because obtainBitmap hands pooled bitmaps out as they
                    // are, and a picture drawn over leftover pixels would blend with them; storing
                    // the bitmap in surfaceBitmap lets finally return it.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    surfaceBitmap = massagedBitmap
                }
            }
        } catch (e: Throwable) {
            // Errors are logged and swallowed; bitmapHash stays null, and the sources are still
            // dropped below.
            logger.errorLazyWithThrowable(e, BitmapRenderingErrorMessage.instance)
        } finally {
            // Runs on every path, including when a hash was already stored, returning any held
            // bitmap to the pool and dropping the picture.
            surfaceBitmap?.let { viewCache.bitmapPool.release(it) }
            surfaceBitmap = null
            picture = null
        }

        return bitmapHash
    }
}
