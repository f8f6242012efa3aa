// Stand-in for Jetpack Compose UI graphics layer (androidx.compose.ui.graphics.layer.GraphicsLayer) under its shrunk name.
package S0

class c
