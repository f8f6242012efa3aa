/*
 * Forwards session lifecycle events from the core event bus to an invocation manager. subscribe()
 * opens one subscription and does nothing while one is held. unsubscribe() disposes it and clears
 * the field, so a later subscribe() can open a fresh one.
 */
package ai.belmetor.bug.invocation

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable

internal class SessionInvocationListener(
    private val invocationManager: InvocationManager?,
) : SubscriptionHandler {
    /**
     * Non-null exactly while subscribed, and doubles as the guard that stops duplicate
     * subscriptions.
     */
    private var subscription: IBGDisposable? = null

    private fun subscribeToEvents() {
        subscription =
            IBGCoreEventSubscriber.subscribe { onSdkCoreEvent(it) }
    }

    private fun onSdkCoreEvent(sdkCoreEvent: IBGSdkCoreEvent) {
        if (sdkCoreEvent is IBGSdkCoreEvent.Session) {
            onSessionEvent(sdkCoreEvent)
        }
    }

    private fun onSessionEvent(sessionEvent: IBGSdkCoreEvent.Session) {
        // Only SessionStarted and SessionFinished are acted on, and with a null manager both are
        // dropped.
        when (sessionEvent) {
            IBGSdkCoreEvent.Session.SessionStarted -> invocationManager?.handleSessionStarted()
            IBGSdkCoreEvent.Session.SessionFinished -> invocationManager?.handleSessionFinished()
            else -> Unit
        }
    }

    override fun subscribe() {
        if (subscription != null) return

        subscribeToEvents()
    }

    fun unsubscribe() {
        subscription?.dispose()
        subscription = null
    }
}
