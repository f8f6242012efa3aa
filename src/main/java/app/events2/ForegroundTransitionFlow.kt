package app.events2

import app.state.StateKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The app's foreground/background state out of the monitor's (state, lifecycle event) pairs.
 */
class ForegroundTransitionFlow(private val upstream: Flow<Pair<Any, Any>>) : Flow<StateKey> {
    override suspend fun collect(collector: FlowCollector<StateKey>) {
        upstream.collect { collector.emit(it.first as StateKey) }
    }
}
