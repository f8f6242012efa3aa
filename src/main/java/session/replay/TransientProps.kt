/*
 * Holds per-snapshot extras; @Transient keeps the renderer out of serialization.
 */
package session.replay

data class TransientProps(
    @Transient var bitmapRendering: SnapshotRenderer? = null,
    val duration: Long = 0,
)
