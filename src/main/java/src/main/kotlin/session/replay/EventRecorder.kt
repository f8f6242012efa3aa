/*
 * Abstract recorder that keeps Int-keyed handlers in insertion order and passes each recorded
 * rrweb event, wrapped in a one-item list, to the storage callback. Shutdown releases and detaches
 * every handler, then empties the map.
 */
package session.replay

import com.amplitude.android.sessionreplay.SessionReplayInternal
import kotlinx.coroutines.CoroutineDispatcher
import java.util.LinkedHashMap

abstract class EventRecorder(
    val storeEvents: (List<RRWebEvent>) -> Unit,
    val scope: SessionReplayInternal,
    val mainDispatcher: CoroutineDispatcher,
) {
    @JvmField
    val pendingEvents: LinkedHashMap<Int, EventHandlerBase> = LinkedHashMap()
    fun markAllCompleted() {
        // Disabled handlers are skipped and keep their current started value.
        pendingEvents.values.forEach { if (it.isEnabled) it.started = true }
    }

    /** Stops every handler and forgets them. */
    fun stopMonitoring() {
        pendingEvents.values.forEach {
            it.release()
            it.target = null
            it.callback = null
        }
        pendingEvents.clear()
    }

    fun recordEvent(event: RRWebEvent) {
        storeEvents(listOf(event))
    }
}
