// Stand-in for Jetpack Compose UI drawscope (androidx.compose.ui.graphics.drawscope) under its shrunk names: d = DrawContext, h = DrawTransform.
package R0

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

interface h

interface d {
    fun a(): h

    fun b(): Canvas

    fun c(size: Size)

    fun d(): S0.c?

    fun e(value: Canvas)

    fun f(c: S0.c)

    var density: Density
    var layoutDirection: LayoutDirection
    val size: Size
}
