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

    /** The alpha, under the short name some callers use. */
    val r: Float
        get() = alpha

    companion object {
        /** Black, under its short name. */
        val a = Color(0f, 0f, 0f)

        /** Transparent, under its short name. */
        val h = Color(0f, 0f, 0f, 0f)
    }
}
