package session.replay

import android.graphics.Matrix
import com.google.gson.annotations.SerializedName

/**
 * Represents a view node in the DOM.
 *
 * [type] is the element's tag ("div", "iframe"); a null type renders as a div. [scale] is the
 * node's zoom, null when the view is not scaled.
 */
data class ViewNode(
    val nodeId: Int,
    val name: String,
    val isBlocked: Boolean,
    @SerializedName("tagName") val type: String?,
    val left: Int,
    val top: Int,
    val z: Float,
    val width: Int,
    val height: Int,
    val scrollX: Int = 0,
    val scrollY: Int = 0,
    @Transient val transform: Matrix? = null,
    val alt: String? = null,
    val children: MutableList<ViewNode> = mutableListOf(),
    val clipChildren: Boolean = false,
    var backgroundColor: Int? = null,
    val scale: Float? = null,
    val opacity: Float? = null,
    @Transient var inlineStyle: String? = null,
) : EventIdType(nodeId, NodeType.Element.value) {
    var parentId: Int? = null
    var nextId: Int? = null
    var idAttribute: String? = null
    var cssClasses: String? = null

    @Transient
    var transientProps: TransientProps = TransientProps()

    val tagName: String
        get() = type ?: "div"

    val childNodes: MutableList<ViewNode>
        get() = children

    /**
     * The child's parentId is set to this node's id; siblings are chained through nextId.
     */
    fun appendChild(node: ViewNode) {
        node.parentId = this.eventId
        // This must run before add, or lastOrNull would return the new node and link it to itself.
        children.lastOrNull()?.nextId = node.eventId
        children.add(node)
    }

    fun postProcess(
        viewCache: ViewSnapshotter,
        logger: ForwardingLogger,
    ) {
        // This overwrites any earlier style; it becomes null when transientProps has no
        // bitmapRendering.
        inlineStyle = transientProps.bitmapRendering?.renderHash(viewCache, logger)
    }

    /**
     * Copy of this node without children, used to compare the content of two nodes; the sibling
     * links and transient props are not part of it.
     */
    fun shallowCopy(): ViewNode = copy(children = mutableListOf())

    override fun toString(): String = "[$name $idAttribute] [xy=$left,$top] [wh=${width}x$height]"
}
