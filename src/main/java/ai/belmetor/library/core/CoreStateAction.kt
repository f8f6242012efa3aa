/*
 * Passes each SDK state value on to the state manager's handler.
 */
package ai.belmetor.library.core

import ai.belmetor.library.BelmetorState

internal object CoreStateAction : (BelmetorState) -> Unit {
    override fun invoke(state: BelmetorState) {
        CoreStateManager.handleState(state = state)
    }
}
