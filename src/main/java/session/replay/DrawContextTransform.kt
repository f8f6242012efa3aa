package session.replay

import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.graphics.drawscope.DrawTransform

/**
 * The draw transform of [drawContext], which [ComposeDrawScopeAdapter.transform] hands out.
 */
internal class DrawContextTransform(private val drawContext: DrawContext) : DrawTransform
