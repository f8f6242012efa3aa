package app.events2

import kotlinx.coroutines.flow.FlowCollector

/**
 * Every value must be a Pair; any other type throws ClassCastException.
 */
class PayloadMapper(private val upstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        upstream.emit((value as Pair<*, *>).first)
    }
}
