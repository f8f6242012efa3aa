package session.replay

import com.google.gson.annotations.SerializedName

internal open class EventIdType(
    @SerializedName("id")
    private val eventId: Int,
    @SerializedName("type")
    private val eventType: Int,
) {
    /**
     * Only the id has a getter; the type is read only through Gson as "type".
     */
    fun getEventId(): Int {
        return eventId
    }
}
