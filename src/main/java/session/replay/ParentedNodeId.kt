/*
 * Gson-serialized pair of a node ID and its parent ID, which may be null.
 */
package session.replay

import com.google.gson.annotations.SerializedName

internal class ParentedNodeId(
    @SerializedName("id")
    private val id: Int,
    @SerializedName("parentId")
    private val parentId: Int?,
)
