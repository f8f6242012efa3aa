// Stand-in for Jetpack Compose UI geometry (androidx.compose.ui.geometry).
package androidx.compose.ui.geometry

/**
 * A data class here, a value class in Compose.
 */
data class Offset(val x: Float, val y: Float) {
    operator fun minus(other: Offset): Offset = Offset(x - other.x, y - other.y)

    operator fun times(operand: Float): Offset = Offset(x * operand, y * operand)

    companion object {
        val Zero = Offset(0f, 0f)
    }
}

data class Size(val width: Float, val height: Float)
