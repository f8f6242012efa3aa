/*
 * Builds a new MutableStateFlow seeded with the current app state and the latest lifecycle event.
 * It throws if either value is still null.
 */
package app.state

import kotlinx.coroutines.flow.MutableStateFlow

object CombinedValueProvider : () -> MutableStateFlow<Pair<Any, Any>> {
  override fun invoke(): MutableStateFlow<Pair<Any, Any>> {
    return MutableStateFlow(
      Pair(
        AppState.stateValue().value!!,
        AppState.lifecycleValue().value!!
      )
    )
  }
}
