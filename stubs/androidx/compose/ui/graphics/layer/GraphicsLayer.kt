// Stand-in for Jetpack Compose UI graphics layer (androidx.compose.ui.graphics.layer.GraphicsLayer).
package androidx.compose.ui.graphics.layer

class GraphicsLayer
