package app.state

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Carries the latest (state, lifecycle event) pair. It is created from the current values on first
 * use, so both must be set by then.
 */
internal object EventBus {
  private val events by lazy(CombinedValueProvider)

  fun events(): MutableStateFlow<Pair<Any, Any>> = events
}
