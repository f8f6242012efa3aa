// Stand-in for Jetpack Compose UI nodes (androidx.compose.ui.node).
package androidx.compose.ui.node

import androidx.compose.ui.Modifier

/** A node that delegates to another; the recorder reads delegate by reflection. */
abstract class DelegatingNode : Modifier.Node() {
    private var delegate: Modifier.Node? = null
}

interface DrawModifierNode

class LayoutNode

interface Owner {
    val root: LayoutNode
}
