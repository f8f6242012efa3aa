package session.replay

/**
 * textInputConnection may be null; all fields are fixed at construction.
 */
internal class LayoutNodeBox(
    val owner: f1.w,
    val parentNode: ViewNode?,
    val ownerId: Int,
    val offset: androidx.compose.ui.geometry.Offset,
) : ReplayCallback
