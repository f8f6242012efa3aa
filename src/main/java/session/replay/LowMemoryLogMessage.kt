/*
 * A shared lazy log message emitted when low memory stops session replay.
 */
package session.replay

object LowMemoryLogMessage : () -> String {
    override fun invoke(): String = "In low memory state, clearing cache and stopping session replay"
}
