/*
 * A node container that hands every operation to its own private NodeMap.
 */
package ai.belmetor.library.tracking

internal class NodeTree : NodeContainer by NodeMap()
