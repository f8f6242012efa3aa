package session.replay

internal class ClearEntriesAction(private val eventRecorder: EventRecorder) {
    /**
     * Each value gets release() before its entry goes; removing through the iterator avoids
     * ConcurrentModificationException.
     */
    suspend operator fun invoke() {
        with(eventRecorder) {
            val iterator = pendingEvents.entries.iterator()
            while (iterator.hasNext()) {
                iterator.next().value.release()
                iterator.remove()
            }
        }
    }
}
