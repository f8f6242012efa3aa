package app.events2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The requests among the merged values; anything else (an empty slot) is skipped.
 */
class RequestFlow(private val upstream: Flow<Any?>) : Flow<EventRequest> {
    override suspend fun collect(collector: FlowCollector<EventRequest>) {
        upstream.collect { if (it is EventRequest) collector.emit(it) }
    }
}
