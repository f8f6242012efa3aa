package session.replay

/**
 * Full snapshot event carrying the root node and its initial offset.
 */
class FullSnapshotEvent(
    node: EventIdType,
    timestamp: Long,
    delay: Long,
    windowId: Int,
) : RRWebEvent(
    type = RRWebEventType.FullSnapshot.value,
    timestamp = timestamp,
    data =
        mapOf(
            "node" to DocumentNode(nodeId = windowId, childNodes = listOf(node)),
            "initialOffset" to
                mapOf(
                    "left" to 0,
                    "top" to 0,
                ),
        ),
    delay = delay,
)
