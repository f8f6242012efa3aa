package app.events2

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Collects the tracker's gestures in rounds: for the collect interval (capped by the batch's
 * maximum age) it gathers them as JSON until the batch is full, emits a non-empty batch, then
 * sleeps; gestures made while it sleeps are not kept.
 */
class EventBatchCollector(private val collector: ForegroundEventCollector) :
    suspend (FlowCollector<List<JSONObject>>) -> Unit {
    override suspend fun invoke(flow: FlowCollector<List<JSONObject>>) {
        val config = collector.config
        val window = TimeUnit.SECONDS.toMillis(minOf(collector.collectStrategy.timeoutInSec, config.emitThresholdMaxDurationInSec))
        while (true) {
            val batch = mutableListOf<JSONObject>()
            val gathered = JsonListCollector(batch)
            withTimeoutOrNull(window) {
                collector.ioEventFlow
                    .filterIsInstance<MotionEventWrapper>()
                    .catch { GestureErrorLogger()(this, it) }
                    .takeWhile { batch.size < config.emitThresholdMaxItemsSize }
                    .collect(GestureJsonCollector({ json -> if (json != null) gathered.collect(json) }, ConfigBundle(config)))
            }
            if (batch.isNotEmpty()) {
                flow.emit(batch.toList())
            }
            delay(TimeUnit.SECONDS.toMillis(collector.collectStrategy.sleepTimeoutInSec))
        }
    }
}
