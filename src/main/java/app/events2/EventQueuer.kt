/*
 * Decides whether an event goes into the in-memory buffer. It reports the event as in process,
 * then enriches and collects it. Before adding the event it checks SDK state, whether the event
 * can be buffered, the buffer cap and the cache rules.
 */
package app.events2

import android.content.Context
import app.state.Log2

internal class EventQueuer(
    private val context: Context,
    internal val buffer: EventBuffer,
    private val benchmark: EventChannel,
) {

    /**
     * @return [Boolean] false if [BaseEvent] is not enabled; true otherwise
     */
    internal suspend fun queueEvent(event: BaseEvent): Boolean {
        benchmark.eventListenable.post(EventInProcess(event))
        // Only a disabled event returns false. Every later outcome returns true, including a
        // dropped event or a caught exception.
        if (!event.isEnabled()) return false

        event.enrichWithContext(context)
        event.ensureCollected()
        try {
            val state = SdkClient.INSTANCE
            if (state.validateState(false) && EventBuffer.isBufferable(event)) {
                val config = synchronized(state) { state.config }
                // With maxBufferedEvents set to 100 and 100 events already buffered, the event is
                // dropped silently.
                if (config != null && buffer.events.size < config.maxBufferedEvents) {
                    if (config.isCacheEnabled() && event is Dispatchable) {
                        // A true result from isRequired is handled as suppression: the event is
                        // reported as suppressed and is not buffered.
                        if (event.isRequired()) {
                            buffer.benchmark.eventListenable.post(EventSuppressed(event))
                        } else {
                            if (EventFilter.isPersistable(event)) buffer.events.add(event)
                        }
                    } else {
                        buffer.events.add(event)
                    }
                }
            }
        } catch (e: Exception) {
            Log2.error("EventsBuffer", "Failed to queueEvent", e)
        }
        return true
    }
}
