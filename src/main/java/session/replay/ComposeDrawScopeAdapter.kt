package session.replay

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas

internal class ComposeDrawScopeAdapter(
    private val owner: DrawScopeWrapper
) : R0.d {
    /**
     * Reads and writes go through owner.drawParams, so changes made through this adapter show up
     * on the owner.
     */
    private val transform: DrawContextTransform = DrawContextTransform(this)

    override fun a(): R0.h = transform

    override fun b(): Canvas = owner.drawParams.canvas

    override fun c(size: Size) {
        owner.drawParams.size = size
    }

    /**
     * Always returns null.
     */
    override fun d(): androidx.compose.ui.graphics.layer.GraphicsLayer? = null

    override fun e(value: Canvas) {
        owner.drawParams.canvas = value
    }

    /**
     * Ignores its argument.
     */
    override fun f(c: androidx.compose.ui.graphics.layer.GraphicsLayer) {
        // No-op.
    }

    override var density: androidx.compose.ui.unit.Density
        get() = owner.drawParams.density
        set(value) { owner.drawParams.density = value }

    override var layoutDirection: androidx.compose.ui.unit.LayoutDirection
        get() = owner.drawParams.layoutDirection
        set(value) { owner.drawParams.layoutDirection = value }

    override val size: Size
        get() = owner.drawParams.size
}
