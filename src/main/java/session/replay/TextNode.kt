/*
 * A text node serialized with textContent and id, and isStyle defaulting to true.
 */
package session.replay

import com.google.gson.annotations.SerializedName

internal class TextNode(
    @SerializedName(value = "textContent")
    private val textContent: String,
    id: Int,
) : EventIdType(id, NodeType.Text.value) {

    @SerializedName(value = "isStyle")
    private var isStyle: Boolean? = true
}
