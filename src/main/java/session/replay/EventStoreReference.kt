package session.replay

internal class EventStoreReference(private val receiver: EventStore) : (RRWebEvent) -> Unit {
    /**
     * Lets an EventStore serve where an (RRWebEvent) -> Unit is expected.
     */
    override operator fun invoke(event: RRWebEvent) = receiver.storeEvent(event)
}
