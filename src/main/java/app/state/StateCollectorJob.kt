/*
 * Emits each state key and lifecycle event pair to EventBus.events().
 */
package app.state

internal class StateCollectorJob {

	suspend fun collect(state: StateKey, event: ActivityLifeCycleEvent) {
		EventBus.events().emit(Pair(state, event))
	}
}
