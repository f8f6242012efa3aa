/*
 * An event ID and type, serialized by Gson under "id" and "type".
 */
package session.replay

import com.google.gson.annotations.SerializedName

open class EventIdType(
    @SerializedName("id")
    val eventId: Int,
    @SerializedName("type")
    private val eventType: Int,
) {
}
