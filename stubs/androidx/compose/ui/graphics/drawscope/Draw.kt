// Stand-in for Jetpack Compose UI drawscope (androidx.compose.ui.graphics.drawscope): DrawContext and DrawTransform.
package androidx.compose.ui.graphics.drawscope

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

interface DrawTransform

interface DrawContext {
    val transform: DrawTransform

    var canvas: Canvas

    var graphicsLayer: GraphicsLayer?

    var density: Density
    var layoutDirection: LayoutDirection
    var size: Size
}
