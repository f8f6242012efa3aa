/*
 * Records a composition's drawing nodes as scaled-down Pictures when it is constructed, then
 * renders them once into a single image and keeps the encoded result. The constructor walks the
 * nodes in order, folding the alpha of non-drawing nodes into later nodes and recording each
 * drawing node at 0.4 scale along with its top-left position. renderHash composes all recorded
 * pictures, each shifted relative to the composition's offset. On API 29 and up it uses a hardware
 * renderer if any picture requires hardware acceleration; otherwise it draws onto a pooled
 * software bitmap. The picture list is emptied after the first call, so later calls only return
 * the cached string.
 */
package session.replay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.HardwareRenderer
import android.graphics.Picture
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.hardware.HardwareBuffer
import android.media.Image
import android.media.ImageReader
import android.os.Build

internal class CompositionSnapshot(
    compositionData: CompositionData,
    logger: ForwardingLogger
) : SnapshotRenderer {

    /**
     * Name given to the render node that is created for hardware rendering.
     */
    val compositionKey = compositionData.nodeName

    private val width = compositionData.width
    private val height = compositionData.height

    /**
     * Origin of the composition; each picture's top-left minus this value gives its position
     * inside the output image.
     */
    private val contentHash = compositionData.offset

    /**
     * Output size at 0.4 scale, truncated: a width of 1080 gives 432, and a width of 2 gives 0,
     * which skips recording entirely.
     */
    private val scaledWidth = (width * SCALE_FACTOR).toInt()
    private val scaledHeight = (height * SCALE_FACTOR).toInt()

    /**
     * Filled only in init and cleared at the end of the first renderHash call, so pictures are
     * rendered at most once.
     */
    private val pictures: ArrayList<PictureData> = ArrayList()
    /**
     * Encoded image from the first successful render; stays null if that render failed or nothing
     * was recorded.
     */
    private var cachedResult: String? = null

    init {
        if (scaledWidth > 0 && scaledHeight > 0) {
            // Running alpha: starting from a content alpha of 1.0, an alpha node of 0.5 makes
            // every later drawing node draw at half alpha.
            var currentAlpha = compositionData.contentAlpha

            for (node in compositionData.nodes) {
                val drawNode = node.drawModifierNode
                if (drawNode != null) {
                    val bounds = BoundsProvider.boundsOf(node.modifierData.layout.bounds())
                    // Recording size is the node's bounds at 0.4 scale, so bounds 500 wide record
                    // a 200-wide picture; the canvas scale below lets the node draw in unscaled
                    // units.
                    val nodeWidth = ((bounds.right - bounds.left) * SCALE_FACTOR).toInt()
                    val nodeHeight = ((bounds.bottom - bounds.top) * SCALE_FACTOR).toInt()

                    val picture = Picture()
                    val canvas = if (compositionData.isNodeMasked) {
                        val canvas = picture.beginRecording(nodeWidth, nodeHeight)
                        BatchException(canvas)
                    } else {
                        picture.beginRecording(nodeWidth, nodeHeight)
                    }

                    val composeCanvas = androidx.compose.ui.graphics.Canvas(canvas)
                    val drawParams = DrawParams(
                        compositionData.density,
                        compositionData.layoutDirection,
                        composeCanvas,
                        bounds.size
                    )

                    val drawScope = DrawScopeWrapper(drawParams)
                    drawScope.alpha *= currentAlpha

                    composeCanvas.scale(SCALE_FACTOR, SCALE_FACTOR)

                    // A node that fails to draw is logged, and its partial picture is still kept.
                    try {
                        drawNode.draw(drawScope)
                    } catch (error: Throwable) {
                        logger.errorLazy(ComposeDrawErrorMessage(error))
                    }

                    picture.endRecording()
                    // The unscaled top-left is stored here and scaled only at render time.
                    pictures.add(PictureData(picture, bounds.topLeft))
                } else {
                    // Nodes without drawing only contribute their alpha to the nodes that follow
                    val alphaNode = node.modifierData.alpha
                    if (alphaNode != null) {
                        currentAlpha *= alphaNode.value()
                    }
                }
            }
        }
    }

    override fun renderHash(viewCache: ViewSnapshotter, logger: ForwardingLogger): String? {
        var pooledBitmap: Bitmap? = null
        try {
            // Second and later calls land here, since the finally block clears pictures.
            if (cachedResult != null || pictures.isEmpty()) {
                return cachedResult
            }

            if (Build.VERSION.SDK_INT >= 29 && Build.VERSION.SDK_INT >= 29) {
                // If even one picture needs hardware acceleration, all of them go through the
                // hardware path.
                val needsHardwareAcceleration = pictures.any { it.picture.requiresHardwareAcceleration() }

                if (needsHardwareAcceleration) {
                    logger.debugLazy(HardwareRenderLogMessage(this))

                    // Pictures that need hardware acceleration are drawn through a RenderNode
                    // into an ImageReader and read back as a hardware bitmap
                    NoOpFlusher.flush()
                    val renderNode = RenderNodeFactory.create(compositionKey)
                    renderNode.setPosition(0, 0, scaledWidth, scaledHeight)

                    val canvas = renderNode.beginRecording()
                    pictures.forEach { picData ->
                        val saveCount = canvas.save()
                        try {
                            // For example, a picture at (300, 500) with an origin of (100, 100) is
                            // shifted by (200, 400), which scales to (80, 160).
                            val pixelOffset = picData.offset - contentHash
                            val scaledOffset = pixelOffset * SCALE_FACTOR
                            canvas.translate(scaledOffset.x, scaledOffset.y)
                            canvas.drawPicture(picData.picture)
                        } finally {
                            // Restoring after every picture keeps one picture's translation from
                            // shifting the next.
                            canvas.restoreToCount(saveCount)
                        }
                    }
                    renderNode.endRecording()

                    var imageReader: ImageReader? = null
                    var hardwareRenderer: HardwareRenderer? = null
                    var image: Image? = null
                    var hardwareBuffer: HardwareBuffer? = null

                    try {
                        // One image slot, usable both as a GPU render target and for GPU sampling,
                        // which Bitmap.wrapHardwareBuffer needs.
                        imageReader = ImageReader.newInstance(
                            scaledWidth,
                            scaledHeight,
                            PixelFormat.RGBA_8888,
                            1,
                            HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE or
                                HardwareBuffer.USAGE_GPU_COLOR_OUTPUT
                        )

                        NoOpResetter.reset()
                        hardwareRenderer = HardwareRendererFactory.createHardwareRenderer()
                        hardwareRenderer.setSurface(imageReader.surface)
                        hardwareRenderer.setContentRoot(renderNode)

                        // Waiting for present makes the frame available before acquireNextImage is
                        // called.
                        hardwareRenderer.createRenderRequest()
                            .setWaitForPresent(true)
                            .syncAndDraw()

                        image = imageReader.acquireNextImage()
                        if (image == null) {
                            throw RuntimeException("No Image")
                        }

                        hardwareBuffer = image.hardwareBuffer
                        if (hardwareBuffer == null) {
                            throw RuntimeException("No HardwareBuffer")
                        }

                        // The bitmap wraps the buffer, so it is encoded before the finally block
                        // closes the buffer.
                        val bitmap = Bitmap.wrapHardwareBuffer(hardwareBuffer, null)
                            ?: throw RuntimeException("Create Bitmap Failed")
                        cachedResult = bitmap.encodeBitmap()
                    } finally {
                        // Resources are released in reverse order of creation, whether or not
                        // rendering succeeded; a thrown RuntimeException is logged by the outer
                        // catch.
                        hardwareBuffer?.close()
                        image?.close()
                        hardwareRenderer?.destroy()
                        imageReader?.close()
                        renderNode.discardDisplayList()
                    }
                } else {
                    logger.debugLazy(HardwareAccelerationMessage(this))
                    // The pooled bitmap goes back to the pool only after a successful render.
                    pooledBitmap = viewCache.obtainBitmap(scaledWidth, scaledHeight)
                    val canvas = Canvas(pooledBitmap)
                    pictures.forEach { pictureData ->
                        val saveCount = canvas.save()
                        try {
                            val pixelOffset = pictureData.offset - contentHash
                            val scaledOffset = pixelOffset * SCALE_FACTOR
                            canvas.translate(scaledOffset.x, scaledOffset.y)
                            canvas.drawPicture(pictureData.picture)
                        } finally {
                            canvas.restoreToCount(saveCount)
                        }
                    }

                    cachedResult = pooledBitmap.encodeBitmap()
                    // Clearing the pixels after encoding returns the bitmap to the pool blank.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                }
            } else {
                logger.debugLazy(HardwareAccelerationMessage(this))

                pooledBitmap = viewCache.obtainBitmap(scaledWidth, scaledHeight)
                val canvas = Canvas(pooledBitmap)
                pictures.forEach { pictureData ->
                    val saveCount = canvas.save()
                    try {
                        val pixelOffset = pictureData.offset - contentHash
                        val scaledOffset = pixelOffset * SCALE_FACTOR
                        canvas.translate(scaledOffset.x, scaledOffset.y)
                        canvas.drawPicture(pictureData.picture)
                    } finally {
                        canvas.restoreToCount(saveCount)
                    }
                }

                cachedResult = pooledBitmap.encodeBitmap()
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            }
        } catch (error: Throwable) {
            // On failure the error is logged and cachedResult is returned, which is null unless it
            // was already set.
            logger.errorLazyWithThrowable(error, BitmapBase64ErrorLog)
            return cachedResult
        } finally {
            pictures.clear()
        }
        pooledBitmap?.let { viewCache.bitmapPool.value.release(it) }
        return cachedResult
    }

    companion object {
        /**
         * Ratio applied to widths, heights, offsets and drawing; 0.4 shrinks each side to 40%.
         */
        private const val SCALE_FACTOR = 0.4f
    }
}
