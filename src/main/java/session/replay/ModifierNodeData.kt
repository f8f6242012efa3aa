/*
 * Pairs modifier data with its draw modifier node, which may be absent.
 */
package session.replay

import androidx.compose.ui.node.DrawModifierNode

internal data class ModifierNodeData(
    val modifierData: ModifierData,
    val drawModifierNode: DrawModifierNode?,
)
