// Stand-in for Jetpack Compose UI units (androidx.compose.ui.unit): Density and its factory (DensityKt).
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
