package session.replay

internal class EventStoreReference(private val receiver: EventStore) : (RREvent) -> Unit {
    /**
     * Lets an EventStore serve where an (RREvent) -> Unit is expected.
     */
    override operator fun invoke(event: RREvent) = receiver.storeEvent(event)
}
