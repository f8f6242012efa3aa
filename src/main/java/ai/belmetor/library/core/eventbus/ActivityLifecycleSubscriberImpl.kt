/*
 * Holds at most one subscription to the current activity lifecycle bus and maps each lifecycle
 * event to the matching handler method. Subscribe and unsubscribe both lock on the instance, so
 * concurrent calls never register twice, and a subscribe call after unsubscribe starts a fresh
 * subscription.
 */
package ai.belmetor.library.core.eventbus

import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.tracking.ActivityLifeCycleEvent

class ActivityLifecycleSubscriberImpl(private val eventsHandler: DefaultActivityLifeCycleEventHandler) :
    ActivityLifecycleSubscriber {
    private var disposable: IBGDisposable? = null
    override fun subscribe() {
        synchronized(this) {
            // Keeps any disposable already held and subscribes only when none is held.
            this.disposable = disposable
                ?: CurrentActivityLifeCycleEventBus.subscribe(::handleEvent)
        }
    }

    override fun unsubscribe() {
        synchronized(this) {
            disposable?.dispose()
            disposable = null
        }
    }

    private fun handleEvent(lifeCycleEvent: ActivityLifeCycleEvent) {
        eventsHandler.run {
            when (lifeCycleEvent) {
                ActivityLifeCycleEvent.STARTED -> handleActivityStarted()
                ActivityLifeCycleEvent.CREATED -> handleActivityCreated()
                ActivityLifeCycleEvent.RESUMED -> handleActivityResumed()
                ActivityLifeCycleEvent.PAUSED -> handleActivityPaused()
                ActivityLifeCycleEvent.STOPPED -> handleActivityStopped()
                ActivityLifeCycleEvent.DESTROYED -> handleActivityDestroyed()
            }
        }
    }
}
