/*
 * A fixed message for a server sample rejection, shared through a single instance.
 */
package session.replay

internal class SampleRejectedMessage : () -> String {
    override fun invoke(): String {
        return "Server rejected session as not in sample. Clearing data block."
    }

    companion object {
        @JvmField
        val instance = SampleRejectedMessage()
    }
}
