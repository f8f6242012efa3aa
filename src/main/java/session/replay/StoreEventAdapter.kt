package session.replay

/**
 * Forwards the converted events to receiver.storeEvents.
 */
internal class StoreEventAdapter(
    private val receiver: ReplayEventProcessor
) : Function1<List<RRWebEvent>, Unit> {

    override fun invoke(p1: List<RRWebEvent>) {
        receiver.storeEvents(p1)
    }
}
