/*
 * Gson payload for one touch, holding the element id, action type and coordinates. Its source and
 * pointer type are fixed to the mouse-interaction and touch codes.
 */
package session.replay

import com.google.gson.annotations.SerializedName

internal class TouchEvent(
    @SerializedName(
        "id",
    ) private val id: Int,
    @SerializedName("type") private val type: Int,
    @SerializedName("x") private val x: Int,
    @SerializedName("y") private val y: Int,
) {
    @SerializedName(
        "source",
    ) private val source = ReplayEventType.MouseInteraction.code

    @SerializedName(
        "pointerType",
    ) private val pointerType = PointerType.Touch.code
}
