// Stand-in for Jetpack Compose UI graphics (androidx.compose.ui.graphics).
package androidx.compose.ui.graphics

/** A Compose canvas drawing into a platform canvas. */
interface Canvas {
    val nativeCanvas: android.graphics.Canvas

    fun scale(sx: Float, sy: Float) {
        nativeCanvas.scale(sx, sy)
    }
}

fun Canvas(c: android.graphics.Canvas): Canvas =
    object : Canvas {
        override val nativeCanvas = c
    }

interface GraphicsLayerScope

/** An ARGB colour with components in 0..1. */
data class Color(val red: Float, val green: Float, val blue: Float, val alpha: Float = 1f) {
    fun copy(alpha: Float = this.alpha): Color = Color(red, green, blue, alpha)

    companion object {
        val Black = Color(0f, 0f, 0f)

        val Transparent = Color(0f, 0f, 0f, 0f)
    }
}
