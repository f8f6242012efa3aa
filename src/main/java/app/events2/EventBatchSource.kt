package app.events2

import app.state.Log2
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class EventBatchSource(
    private val source: BatchEventSource
) {

    suspend operator fun invoke(flow: FlowCollector<EventBatch>) {
        // Waits one interval before the first batch.
        delay(
            batchDelayMillis()
        )
        while (true) {
            try {
                if (source.events.isNotEmpty()) {
                    // A snapshot, so events added while emitting stay for the next round.
                    val events = source.events.toList()
                    val batch = EventBatch(
                        events = events.filter { event ->
                            event is Batchable
                        }
                    )
                    batch.enrichWithContext(source.appContext)
                    flow.emit(
                        value = batch
                    )
                    // Only the events that went into this batch are removed
                    for (event in events) {
                        // Non-Batchable events in the snapshot are removed too, without being
                        // sent.
                        source.events.remove(event)
                    }
                }
            } catch (e: Throwable) {
                Log2.logFailure("BatchEventSource", "Failure in BatchEventSource", e, true)
                // After a failure the whole queue is discarded, including unbatched events.
                source.events.clear()
            }

            delay(
                batchDelayMillis()
            )
        }
    }

    private fun batchDelayMillis(): Long {
        // Uses the first configuration's interval, e.g. 3 s gives 3000 ms; otherwise 5000 ms.
        return ConfigRegistry.instance
            .configurations()
            .firstOrNull()
            ?.processedSDKConfiguration
            ?.batchIntervalSeconds
            ?.times(1000L)
            ?: (5 * 1000L)
    }

}
