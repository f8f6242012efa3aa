/*
 * Holds one Compose node's captured name, size, density, layout direction, offset, child nodes,
 * content alpha and masking flag; as a data class it compares by value.
 */
package session.replay

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

internal data class CompositionData(
    val nodeName: String,
    val width: Int,
    val height: Int,
    val density: Density,
    val layoutDirection: LayoutDirection,
    val offset: Offset,
    val nodes: ArrayList<*>,
    val contentAlpha: Float,
    val isNodeMasked: Boolean,
)
