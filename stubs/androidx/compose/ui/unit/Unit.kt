// Stand-in for Jetpack Compose UI units (androidx.compose.ui.unit).
package androidx.compose.ui.unit

interface Density {
    val density: Float
    val fontScale: Float
}

fun Density(density: Float, fontScale: Float = 1f): Density =
    object : Density {
        override val density = density
        override val fontScale = fontScale
    }

enum class LayoutDirection { Ltr, Rtl }

@JvmInline
value class Dp(val value: Float)

val Int.dp: Dp
    get() = Dp(toFloat())
