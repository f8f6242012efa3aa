/*
 * Document-type node for serialized replay snapshots: Gson writes its child nodes and a fixed
 * compatMode of "BackCompat".
 */
package session.replay

import com.google.gson.annotations.SerializedName

internal class DocumentNode(
    nodeId: Int,
    @SerializedName("childNodes") private val childNodes: List<EventIdType>,
) : EventIdType(nodeId, NodeType.Document.value) {
    @SerializedName("compatMode")
    private var compatMode: String = "BackCompat"
}
