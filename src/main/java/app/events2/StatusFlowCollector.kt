/*
 * Wraps each BaseEvent in an EventRequest and passes it to the downstream collector.
 */
package app.events2

import kotlinx.coroutines.flow.FlowCollector

class StatusFlowCollector(private val collector: FlowCollector<EventRequest>) : FlowCollector<BaseEvent> {

    override suspend fun emit(value: BaseEvent) {
        collector.emit(EventRequest(value))
    }
}
