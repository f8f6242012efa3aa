/*
 * Keeps at most one subscription to the SDK state bus and reacts to state changes. Only the
 * enabled state does anything, which is to flush pending traces; every other state is ignored.
 */
package ai.belmetor.library.core

import ai.belmetor.library.BelmetorState
import ai.belmetor.library.core.eventbus.InstabugStateEventBus
import ai.belmetor.library.diagnostics.customtraces.IBGPendingTraceHandler
import io.reactivex.rxjava3.disposables.Disposable

internal object CoreStateManager {

    private var subscription: Disposable? = null

    @JvmStatic
    fun subscribeToStateEvents() {
        // A repeated call keeps the existing subscription rather than adding a second one.
        if (subscription == null) {
            subscription =
                InstabugStateEventBus.getInstance()
                    .subscribe { state -> CoreStateAction.invoke(state = state) }
        }
    }

    @JvmStatic
    fun unsubscribeFromStateEvents() {
        subscription?.dispose()
        // Clearing the field lets a later subscribe call create a new subscription.
        subscription = null
    }

    fun handleState(state: BelmetorState) {
        when (state) {
            BelmetorState.ENABLED -> {
                IBGPendingTraceHandler.flushTraces()
            }
            else -> {}
        }
    }
}
