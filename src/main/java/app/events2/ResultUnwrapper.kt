/*
 * Flow collector that forwards only the second element of each pair. For example, Pair(1, "x")
 * emits "x". The cast to T is unchecked.
 */
package app.events2

import kotlinx.coroutines.flow.FlowCollector

internal class ResultUnwrapper<T>(
    private val delegate: FlowCollector<T>,
) : FlowCollector<Pair<*, *>> {

    override suspend fun emit(value: Pair<*, *>) {
        @Suppress("UNCHECKED_CAST")
        delegate.emit(value.second as T)
    }
}
