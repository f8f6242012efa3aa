package app.events2

import kotlinx.coroutines.flow.FlowCollector

class StatusFlowCollector(private val collector: FlowCollector<EventRequest>) : FlowCollector<SdkEvent> {

    override suspend fun emit(value: SdkEvent) {
        // Each event becomes exactly one request; nothing is dropped or batched.
        collector.emit(EventRequest(value))
    }
}
