// Stand-in for Jetpack Compose UI units (androidx.compose.ui.unit).
package androidx.compose.ui.unit

enum class LayoutDirection { Ltr, Rtl }

@JvmInline
value class Dp(val value: Float)

val Int.dp: Dp
    get() = Dp(toFloat())
