/*
 * Holds a Compose layout node together with its parent view node, owner id and offset.
 */
package session.replay

internal class LayoutNodeBox(
    val owner: androidx.compose.ui.node.LayoutNode,
    val parentNode: ViewNode?,
    val ownerId: Int,
    val offset: androidx.compose.ui.geometry.Offset,
) : ReplayCallback
