/*
 * Builds a meta rrweb event that carries href, width and height as its data, with the session time
 * stored as its delay.
 */
package session.replay

internal class MetaEvent(
    width: Int,
    height: Int,
    timestamp: Long,
    href: String,
    sessionTime: Long
) : RRWebEvent (
    type = RRWebEventType.Meta.value,
    timestamp = timestamp,
    delay = sessionTime,
    data = mapOf(
        "href" to href,
        "width" to width,
        "height" to height
    )
)
