package session.replay

internal class EventPackReference(private val receiver: Packer) : (RRWebEvent) -> String {
    /**
     * Lets an Packer serve where an (RRWebEvent) -> String is expected.
     */
    override operator fun invoke(event: RRWebEvent) = receiver.pack(event)
}
