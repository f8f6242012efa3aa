/*
 * Wraps a Canvas so that a view can be drawn with its text and images hidden. Each drawText,
 * drawTextRun and drawBitmap override paints a gray rectangle over the area the content would
 * cover. Shape, colour, path, save, restore, transform and clip calls go straight to delegate, so
 * the blocks land in the same transformed and clipped space the real content would.
 */
package session.replay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint

/**
 * The masking canvas: draws into [delegate], but every text run and bitmap becomes a solid block
 * so that no text or image content is recorded. Shapes and backgrounds are drawn as they are.
 */
class BatchException(
    val delegate: Canvas,
) : Canvas() {
    /**
     * One gray paint is shared by every block, so a block's look never depends on the paint the
     * caller passed.
     */
    private val blockPaint = Paint().apply { color = Color.GRAY }

    private fun block(left: Float, top: Float, right: Float, bottom: Float) {
        delegate.drawRect(left, top, right, bottom, blockPaint)
    }

    /**
     * The block spans the measured advance width and the font's band from ascent to descent around
     * the baseline y. With ascent -20, descent 5, width 50, x 10 and y 100, it covers (10, 80) to
     * (60, 105).
     */
    private fun textBlock(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
        val width = paint.measureText(text, start, end)
        val metrics = paint.fontMetrics
        block(x, y + metrics.ascent, x + width, y + metrics.descent)
    }

    override fun drawText(text: String, x: Float, y: Float, paint: Paint) = textBlock(text, 0, text.length, x, y, paint)

    override fun drawText(text: String, start: Int, end: Int, x: Float, y: Float, paint: Paint) = textBlock(text, start, end, x, y, paint)

    override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) = textBlock(text, start, end, x, y, paint)

    /**
     * The char array becomes a String and the count becomes an end index: index 3 and count 4 give
     * the range from 3 up to 7.
     */
    override fun drawText(text: CharArray, index: Int, count: Int, x: Float, y: Float, paint: Paint) =
        textBlock(String(text), index, index + count, x, y, paint)

    /**
     * The context range and direction are ignored, and the block uses the same run metrics as
     * drawText.
     */
    override fun drawTextRun(
        text: CharSequence, start: Int, end: Int, contextStart: Int, contextEnd: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint,
    ) = textBlock(text, start, end, x, y, paint)

    override fun drawTextRun(
        text: CharArray, index: Int, count: Int, contextIndex: Int, contextCount: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint,
    ) = textBlock(String(text), index, index + count, x, y, paint)

    /**
     * The bitmap's pixel size is used unscaled from its top-left corner, and the caller's paint is
     * ignored.
     */
    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) =
        block(left, top, left + bitmap.width, top + bitmap.height)

    /**
     * With a destination rectangle, the block fills dst whatever the source rectangle is.
     */
    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) = block(dst.left, dst.top, dst.right, dst.bottom)

    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) =
        block(dst.left.toFloat(), dst.top.toFloat(), dst.right.toFloat(), dst.bottom.toFloat())

    /**
     * The bitmap's bounds are mapped through the matrix: a 100x50 bitmap under scale 2 and then
     * translate (10, 10) blocks (10, 10) to (210, 110).
     */
    override fun drawBitmap(bitmap: Bitmap, matrix: Matrix, paint: Paint?) {
        val bounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        matrix.mapRect(bounds)
        block(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }

    /**
     * Shapes and fills pass through with the caller's paint, so backgrounds and borders are
     * recorded as drawn.
     */
    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) = delegate.drawRect(left, top, right, bottom, paint)

    override fun drawRect(rect: RectF, paint: Paint) = delegate.drawRect(rect, paint)

    override fun drawRect(r: Rect, paint: Paint) = delegate.drawRect(r, paint)

    override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) = delegate.drawRoundRect(rect, rx, ry, paint)

    override fun drawColor(color: Int) = delegate.drawColor(color)

    override fun drawPaint(paint: Paint) = delegate.drawPaint(paint)

    override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) =
        delegate.drawLine(startX, startY, stopX, stopY, paint)

    override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) = delegate.drawCircle(cx, cy, radius, paint)

    override fun drawPath(path: android.graphics.Path, paint: Paint) = delegate.drawPath(path, paint)

    /**
     * Save, restore, transform and clip calls change delegate's state, which decides where later
     * blocks are drawn.
     */
    override fun save(): Int = delegate.save()

    override fun restore() = delegate.restore()

    override fun restoreToCount(saveCount: Int) = delegate.restoreToCount(saveCount)

    override fun getSaveCount(): Int = delegate.saveCount

    override fun translate(dx: Float, dy: Float) = delegate.translate(dx, dy)

    override fun scale(sx: Float, sy: Float) = delegate.scale(sx, sy)

    override fun rotate(degrees: Float) = delegate.rotate(degrees)

    override fun concat(matrix: Matrix?) = delegate.concat(matrix)

    override fun clipRect(left: Float, top: Float, right: Float, bottom: Float): Boolean = delegate.clipRect(left, top, right, bottom)

    override fun clipRect(left: Int, top: Int, right: Int, bottom: Int): Boolean = delegate.clipRect(left, top, right, bottom)

    override fun clipRect(rect: RectF): Boolean = delegate.clipRect(rect)

    override fun clipRect(rect: Rect): Boolean = delegate.clipRect(rect)

    override fun clipPath(path: android.graphics.Path): Boolean = delegate.clipPath(path)

    override fun getWidth(): Int = delegate.width

    override fun getHeight(): Int = delegate.height

    /**
     * Always reports false, whatever delegate reports.
     */
    override fun isHardwareAccelerated(): Boolean = false
}
