/*
 * Keeps children in insertion order. Adding an existing id replaces that node in its original
 * slot, and getChildren returns a copy.
 */
package ai.belmetor.library.tracking

internal class NodeMap : NodeContainer {
    private val _children = LinkedHashMap<Int, ScreenNode>()

    override fun addChild(child: ScreenNode) {
        _children[child.id] = child
    }

    override fun getNode(id: Int) = _children[id]

    override fun getChildren() = _children.values.toList()

    override fun removeChild(id: Int) {
        _children.remove(id)
    }
}
