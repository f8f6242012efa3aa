// Stand-in for Jetpack Compose UI drawscope (androidx.compose.ui.graphics.drawscope) under its shrunk names: d = DrawContext, h = DrawTransform.
package R0

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

interface h

interface d {
    fun a(): h

    fun b(): Canvas

    fun c(size: Size)

    fun d(): GraphicsLayer?

    fun e(value: Canvas)

    fun f(c: GraphicsLayer)

    var density: Density
    var layoutDirection: LayoutDirection
    val size: Size
}
