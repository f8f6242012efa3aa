/*
 * Serialized touch-move payload: a fixed source code for the touch-move event type plus the touch
 * positions, under the JSON names shown.
 */
package session.replay

import com.google.gson.annotations.SerializedName

internal class TouchMoveData(positions: List<TouchPointData>) {
    @SerializedName("source")
    private val source: Int = ReplayEventType.TouchMove.code

    @SerializedName("positions")
    private val positions: List<TouchPointData> = positions
}
