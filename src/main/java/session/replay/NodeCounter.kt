/*
 * Tallies view-tree nodes by class name into a shared map, descending through every child, but
 * only while the attached logger accepts debug output; with no logger set, nothing is counted.
 */
package session.replay

import logging.Logger

/**
 * Counts the nodes of the view tree by class name, recursively, while debug logging is enabled.
 */
internal object NodeCounter {
    val nodeCounts = mutableMapOf<String, FileKeyState>()
    var logger: ForwardingLogger? = null
    var count = 0
    var sequence = 0
    var ratio: Float = 0.0f

    /**
     * A class name seen for the first time gets a fresh FileKeyState; later sightings increment
     * that entry's count.
     */
    fun countNodes(viewNode: ViewNode) {
        if (logger?.isLoggable(Logger.LogMode.DEBUG) == true) {
            val className = viewNode.name
            if (nodeCounts.containsKey(className)) {
                val nodeCountInfo = nodeCounts[className]!!
                nodeCountInfo.timestamp = nodeCountInfo.timestamp
                nodeCountInfo.count++
            } else {
                nodeCounts[className] = FileKeyState(className)
            }
            for (subnode in viewNode.children) {
                countNodes(subnode)
            }
        }
    }
}
