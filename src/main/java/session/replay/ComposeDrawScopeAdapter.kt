/*
 * Exposes a DrawScopeWrapper's drawing parameters through Compose's DrawContext interface. Canvas,
 * density, layout direction and size all read and write straight through to owner.drawParams, so a
 * change made here is seen by the wrapper, and a change made there is seen here. The transform is
 * built on this same adapter, so transforms work on that same shared state.
 */
package session.replay

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.graphics.drawscope.DrawTransform

internal class ComposeDrawScopeAdapter(
    private val owner: DrawScopeWrapper
) : DrawContext {
    override val transform: DrawTransform = DrawContextTransform(this)

    override var canvas: Canvas
        get() = owner.drawParams.canvas
        set(value) { owner.drawParams.canvas = value }

    /**
     * Always returns null, and ignores what it is set to.
     */
    override var graphicsLayer: androidx.compose.ui.graphics.layer.GraphicsLayer?
        get() = null
        set(value) {
            // No-op.
        }

    override var density: androidx.compose.ui.unit.Density
        get() = owner.drawParams.density
        set(value) { owner.drawParams.density = value }

    override var layoutDirection: androidx.compose.ui.unit.LayoutDirection
        get() = owner.drawParams.layoutDirection
        set(value) { owner.drawParams.layoutDirection = value }

    override var size: Size
        get() = owner.drawParams.size
        set(value) { owner.drawParams.size = value }
}
