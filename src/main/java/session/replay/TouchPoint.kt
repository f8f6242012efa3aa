package session.replay

import com.google.gson.annotations.SerializedName

/**
 * A touch down, up or cancel, in raw screen coordinates.
 */
internal data class TouchPoint(
    val action: Int,
    val x: Float,
    val y: Float,
)

/**
 * One position of a touch move batch, [timeOffset] ms after the batch began.
 */
internal class TouchPointData(
    @SerializedName("x")
    val x: Int,
    @SerializedName("y")
    val y: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("timeOffset")
    val timeOffset: Long,
)

/**
 * rrweb's mouse interaction codes for touches.
 */
internal enum class TouchActionType(val code: Int) {
    TouchStart(7),
    TouchEnd(9),
    TouchCancel(10),
}
