package app.state

import app.events2.SdkStateHolder

/**
 * Gives the SDK's state as an observable value.
 */
interface SdkStateProvider {
  fun stateFlow(): ObservableValue<*>

  companion object {
    @JvmStatic
    fun get(): SdkStateHolder = SdkStateHolder
  }
}
