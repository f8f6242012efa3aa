/*
 * Gson payload for a mutation event, with node additions, removals and attribute records that each
 * default to an empty list.
 */
package session.replay

import com.google.gson.annotations.SerializedName

internal class MutationEvent(
    @SerializedName("adds") private val adds: List<NodeAddition> = emptyList(),
    @SerializedName("removes") private val removes: List<ParentedNodeId> = emptyList(),
    @SerializedName("attributes") private val attributes: List<EventRecord> = emptyList(),
) {
    /**
     * Set to the Mutation code on every instance, so the serialized object names its own source.
     */
    @SerializedName("source")
    private val source = ReplayEventType.Mutation.code

    @SerializedName("texts")
    private val texts = emptyList<Any>()

    @SerializedName("isAttachIframe")
    private val isAttachIframe: Boolean? = null
}
