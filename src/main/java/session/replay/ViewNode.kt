package session.replay

import android.graphics.Matrix

/**
 * Represents a view node in the DOM.
 *
 */
data class ViewNode(
    var nodeId: Int,
    var viewClassName: String,
    var idAttribute: String? = null,
    var cssClasses: String? = null,
    var visible: Boolean = false,
    val tagName: String = "div",
    val left: Int,
    val top: Int,
    val scale: Float = 0f,
    val width: Int,
    val height: Int,
    var scrollX: Int = 0,
    var scrollY: Int = 0,
    var matrix: Matrix? = null,
    var textColor: Int? = null,
    var text: String? = null,
    var src: String? = null,
    val alt: String? = null,
    var previousId: Int? = null,
    override var nextId: Int? = null,
    var childNodes: MutableList<ViewNode> = mutableListOf(),
    var interactive: Boolean = false,
    var opacity: Float? = null,
    val translateX: Float = 1f,
    val translateY: Float = 1f,
    @Transient var inlineStyle: String? = null,
    @Transient val transientProps: TransientProps = TransientProps(),
) : EventIdType(nodeId, EventType.Element.asInt()) {

    /**
     * The child's previousId is set to this parent's eventId, not to a sibling's; siblings are
     * chained only through nextId.
     */
    fun appendChild(node: ViewNode) {
        node.previousId = this.eventId
        // This must run before add, or lastOrNull would return the new node and link it to itself.
        childNodes.lastOrNull()?.nextId = node.eventId
        childNodes.add(node)
    }

    fun resolveStyle(
        viewCache: ViewSnapshotter,
        logger: ReplayLogger,
    ) {
        // This overwrites any earlier style; it becomes null when transientProps has no
        // bitmapRendering.
        inlineStyle = transientProps.bitmapRendering?.render(viewCache, logger)
    }

    /**
     * Copy of this node without children or next sibling link and with fresh transient props,
     * used to compare the content of two nodes.
     */
    fun shallowCopy(): ViewNode =
        copy(nextId = null, childNodes = mutableListOf(), transientProps = TransientProps())

    override fun toString(): String = "[$viewClassName $idAttribute] [xy=$left,$top] [wh=$width}x$height]"
}
