/*
 * Pairs a session ID with a sequence number to identify one data block.
 */
package session.replay

internal data class DataBlockUriInfo(
    internal val sessionId: String,
    internal val sequenceId: Int,
)
