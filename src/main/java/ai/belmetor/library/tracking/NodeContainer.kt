/*
 * Holds screen nodes keyed by id and offers a breadth-first walk over them. Because the interface
 * is sealed, its implementations must live in this module and package.
 */
package ai.belmetor.library.tracking

import java.util.LinkedList

internal sealed interface NodeContainer {
    fun addChild(child: ScreenNode)
    fun getNode(id: Int): ScreenNode?
    fun getChildren(): List<ScreenNode>
    fun removeChild(id: Int)

    object NodeTraversal {
        // Breadth-first walk over the nodes matching the criteria, starting from the given node or its children.
        fun traverse(
            startNode: NodeContainer,
            criteria: (ScreenNode) -> Boolean,
            action: (ScreenNode) -> Unit,
        ) {
            // A matching start node is the only seed. Otherwise its matching children seed the
            // queue.
            val firstNodes = if (startNode is ScreenNode && criteria(startNode)) {
                listOf<ScreenNode>(startNode)
            } else {
                startNode.getChildren().filter(criteria)
            }
            val examinationQueue = LinkedList(firstNodes)
            while (examinationQueue.isNotEmpty()) {
                val node = examinationQueue.pop()
                action(node)
                // Only nodes that are also containers are expanded, and children failing the
                // criteria are dropped with their whole subtree. For example, if child A matches
                // and child B does not, A and its matching children are visited, but nothing under
                // B is.
                if (node is NodeContainer) {
                    examinationQueue.addAll(node.getChildren().filter(criteria))
                }
            }
        }
    }
}
