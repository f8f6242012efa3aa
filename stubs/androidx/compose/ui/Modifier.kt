// Stand-in for Jetpack Compose UI (androidx.compose.ui.Modifier).
package androidx.compose.ui

interface Modifier {
    companion object : Modifier

    /** A node of the modifier chain; the recorder reads child and kindSet by reflection. */
    abstract class Node {
        private var child: Node? = null
        private var kindSet: Int = 0
    }
}
