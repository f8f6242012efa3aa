// Stand-in for Jetpack Compose UI (androidx.compose.ui.node.LayoutNode) under its shrunk name.
package f1

typealias w = androidx.compose.ui.node.LayoutNode
