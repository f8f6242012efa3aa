package session.replay

internal class EventPackReference(private val receiver: EventPacker) : (RREvent) -> String {
    /**
     * Lets an EventPacker serve where an (RREvent) -> String is expected.
     */
    override operator fun invoke(event: RREvent) = receiver.pack(event)
}
