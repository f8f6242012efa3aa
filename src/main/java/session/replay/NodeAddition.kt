package session.replay

import com.google.gson.annotations.SerializedName

/**
 * One entry of a mutation's "adds": [node] is inserted under [parentId], before the sibling
 * [nextParentId] (null appends it).
 */
internal class NodeAddition(
    @SerializedName("node")
    val node: EventIdType,
    @SerializedName("parentId")
    val parentId: Int,
    @SerializedName("nextId")
    val nextParentId: Int?,
)
