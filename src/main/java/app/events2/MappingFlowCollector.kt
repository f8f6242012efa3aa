package app.events2

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each value as value.second to the delegate, in order, suspending while the delegate does.
 */
internal class MappingFlowCollector(private val delegate: FlowCollector<Any?>) : FlowCollector<Pair<*, *>> {
    override suspend fun emit(value: Pair<*, *>) {
        delegate.emit(value.second)
    }
}
