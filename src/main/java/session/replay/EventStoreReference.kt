package session.replay

internal class EventStoreReference(private val receiver: EventRecorder) : (RRWebEvent) -> Unit {
    /**
     * Lets an EventRecorder serve where an (RRWebEvent) -> Unit is expected.
     */
    override operator fun invoke(event: RRWebEvent) = receiver.recordEvent(event)
}
