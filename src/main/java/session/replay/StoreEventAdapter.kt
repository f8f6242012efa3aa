package session.replay

/**
 * Forwards each converted event to receiver.storeEvent.
 */
internal class StoreEventAdapter(
    private val receiver: ReplayEventProcessor
) : Function1<RRWebEvent, Unit> {

    override fun invoke(p1: RRWebEvent) {
        receiver.storeEvent(p1)
    }
}
