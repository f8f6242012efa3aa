package app.events2

import app.state.ActivityLifeCycleEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The activity lifecycle events out of the monitor's (state, lifecycle event) pairs.
 */
class ForegroundStateFlow(private val upstream: Flow<Pair<Any, Any>>) : Flow<ActivityLifeCycleEvent> {
    override suspend fun collect(collector: FlowCollector<ActivityLifeCycleEvent>) {
        upstream.collect { collector.emit(it.second as ActivityLifeCycleEvent) }
    }
}
