package session.replay

import com.google.gson.annotations.SerializedName

internal class ElementNode(
    id: Int,
    @SerializedName("tagName")
    var tagName: String,
    @SerializedName("attributes")
    var attributes: Map<String, Any?> = emptyMap(),
    @SerializedName("childNodes") val childNodes: List<EventIdType>,
) : EventIdType(id, NodeType.Element.value) {
    /**
     * These flags start null; Gson skips null fields by default, so they are left out until set.
     */
    @SerializedName("isSVG")
    var isSVG: Boolean? = null
    @SerializedName("needBlock")
    var needBlock: Boolean? = null
    @SerializedName("isCustom")
    var isCustom: Boolean? = null

    internal companion object ElementNodeCompanion {
        var schemaVersion: Int = 2

        /**
         * Companion state is shared by all instances and is mutable.
         */
        var idCounter: Int = 0

        /** The id of the synthetic root node that holds the top-level windows. */
        const val rootId: Int = 3

        /** The id of the body element the root node is placed in. */
        const val bodyId: Int = 2
    }
}
