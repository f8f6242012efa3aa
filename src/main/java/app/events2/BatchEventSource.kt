/*
 * Queues events for batching: each is announced on the channel as in process, dropped if
 * shouldSend is false, enriched unless its collection job is still active, and appended to a
 * copy-on-write list, with any failure logged rather than rethrown.
 */
package app.events2

import android.content.Context
import app.state.Log2
import java.util.concurrent.CopyOnWriteArrayList

class BatchEventSource(val appContext: Context, private val apiBenchmark: EventChannel) {

    val events = CopyOnWriteArrayList<BaseEvent>()

    suspend fun enqueue(event: BaseEvent) {
        runCatching {
            apiBenchmark.eventListenable.dispatch(EventInProcess(event))
            if (!event.shouldSend()) {
                event.eventType.toString()
                return
            }
            val job = event.collectionJob
            if (job == null || !job.isActive) {
                event.enrichWithContext(appContext)
            }
            event.eventType.toString()
            events.add(event)
        }.onFailure {
            Log2.d("BatchEventSource", it.message, null, true)

        }
    }
}
