package app.events2

import app.state.ObservableValue
import app.state.SdkStateProvider

/**
 * The SDK's one state, unset until start-up begins.
 */
object SdkStateHolder : SdkStateProvider {
    private val state = ObservableValue<ServiceState>()

    fun setState(newState: ServiceState) {
        state.setValue(newState)
    }

    override fun stateFlow(): ObservableValue<ServiceState> = state
}
