package app.events2

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Turns each event put on the source into a request.
 */
class SourceRequestProducer(
    private val source: MutableSharedFlow<BaseEvent>,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        source.collect { collector.emit(EventRequest(it)) }
    }
}
