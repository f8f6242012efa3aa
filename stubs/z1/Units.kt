// Stand-in for Jetpack Compose UI units under their shrunk names: d = Density, t_2 = LayoutDirection, f.a = Density(...).
package z1

typealias d = androidx.compose.ui.unit.Density
typealias t_2 = androidx.compose.ui.unit.LayoutDirection

object f {
    @JvmStatic
    fun a(density: Float, fontScale: Float): d = androidx.compose.ui.unit.Density(density, fontScale)
}
