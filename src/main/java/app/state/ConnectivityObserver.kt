package app.state

import kotlinx.coroutines.flow.Flow

/**
 * Exposes a state as a flow.
 */
interface ConnectivityObserver {
  val state2: Flow<Any?>
}
