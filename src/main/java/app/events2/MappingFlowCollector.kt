package app.events2

import kotlinx.coroutines.flow.FlowCollector
import zl.u

/**
 * Forwards each value as value.f() to the delegate, in order, suspending while the delegate does.
 */
internal class MappingFlowCollector(private val delegate: FlowCollector<Any?>) : FlowCollector<u> {
    override suspend fun emit(value: u) {
        delegate.emit(value.f())
    }
}
