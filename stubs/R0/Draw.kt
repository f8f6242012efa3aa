// Stand-in for Jetpack Compose UI drawscope (androidx.compose.ui.graphics.drawscope) under its shrunk names: d = DrawContext, h = DrawTransform.
package R0

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas

interface h

interface d {
    fun a(): h

    fun b(): Canvas

    fun c(size: Size)

    fun d(): S0.c?

    fun e(value: Canvas)

    fun f(c: S0.c)

    var density: z1.d
    var layoutDirection: z1.t_2
    val size: Size
}
