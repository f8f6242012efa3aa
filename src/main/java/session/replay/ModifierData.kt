/*
 * Holds one Compose modifier's inspector info and hash code, plus its inspectable value and
 * graphics layer scope when present.
 */
package session.replay

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.platform.InspectorInfo

internal data class ModifierData(
    val info: InspectorInfo,
    val hashCode: Int,
    val inspectableValue: InspectableValue?,
    val graphicsLayerScope: GraphicsLayerScope?,
)
