/*
 * Adapts the session's background-queue store to a function type, passing each event list through
 * unchanged.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal

class BackgroundQueueStoreFunction(
    private val session: SessionReplayInternal,
) : (List<RRWebEvent>) -> Unit {
    override fun invoke(events: List<RRWebEvent>) {
        session.storeEventsForSessionInBackgroundQueue(events)
    }
}
