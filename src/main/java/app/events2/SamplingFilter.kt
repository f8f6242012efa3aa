/*
 * Flow collector that forwards each value only when the next Sampler draw is strictly below the
 * batch source's threshold. Otherwise the value is dropped.
 */
package app.events2

import app.state.Sampler
import kotlinx.coroutines.flow.FlowCollector

class SamplingFilter(
    private val delegate: FlowCollector<Any?>, private val owner: SamplingPipeline
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (Sampler.next() < (owner.source as BatchEventSource).threshold) delegate.emit(
            value
        )
    }
}
