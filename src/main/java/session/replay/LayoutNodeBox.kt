package session.replay

/**
 * textInputConnection may be null; all fields are fixed at construction.
 */
internal class LayoutNodeBox(
    val layoutNode: f1.w,
    val parentNode: ViewNode?,
    val depth: Int,
    val startOffset: Long,
    val textInputConnection: androidx.compose.ui.text.input.c?,
) : ReplayCallback
