package app.events2

import kotlinx.coroutines.flow.FlowCollector

internal class ResultUnwrapper<T>(
    private val delegate: FlowCollector<T>,
) : FlowCollector<zl.u> {

    override suspend fun emit(value: zl.u) {
        // The cast is unchecked, so a mismatched type fails only where the delegate uses it.
        @Suppress("UNCHECKED_CAST")
        delegate.emit(value.f() as T)
    }
}
