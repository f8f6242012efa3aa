/*
 * Keeps a set of lifecycle observers that callers add and remove; being a set, an equal observer
 * added twice is stored once.
 */
package ai.belmetor.commons.lifecycle

import java.util.concurrent.ScheduledExecutorService

class LifecycleObservable(private val notificationExecutor: ScheduledExecutorService) {

    private val observers = mutableSetOf<LifecycleObserver>()

    interface LifecycleObserver

    fun addObserver(observer: LifecycleObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }
}
