/*
 * Passes requests through unchanged, but drops any whose completed flag is set at the moment it
 * arrives.
 */
package app.events2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The requests that are not completed yet.
 */
class PendingRequestFlow(private val requests: Flow<EventRequest>) : Flow<EventRequest> {
    override suspend fun collect(collector: FlowCollector<EventRequest>) {
        requests.collect { if (!it.completed) collector.emit(it) }
    }
}
