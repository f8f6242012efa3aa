/*
 * Publishes enabled events to a shared flow after reporting them as in process. Any error is
 * logged and swallowed, so callers never see it.
 */
package app.events2

import android.content.Context
import app.state.Log2
import kotlinx.coroutines.flow.MutableSharedFlow

internal class EventSource internal constructor(
    private val context: Context,
    private val eventApiBenchmark: EventChannel,
) {

    /**
     * replay = 1 keeps the latest event for new collectors, and emit may suspend until existing
     * collectors take the event.
     */
    private val flow: MutableSharedFlow<BaseEvent> = MutableSharedFlow(
        replay = 1
    )

    suspend fun emitEvent(event: BaseEvent) {
        try {
            eventApiBenchmark.eventListenable.post(EventInProcess(event))
            if (!event.isEnabled()) return
            // Enriches only when no collection job is running, meaning the job is null, finished
            // or cancelled.
            if (event.collectionJob?.isActive != true) {
                event.enrichWithContext(context)
            }

            flow.emit(event)
        } catch (e: Throwable) {
            Log2.d(tag = TAG, message = e.message)
        }
    }

    companion object {
        private const val TAG = "EventSource"
    }
}
