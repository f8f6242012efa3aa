/*
 * Passes app foreground and background switches to a set of listeners, running them on the given
 * executor instead of the caller's thread.
 */
package ai.belmetor.apm.appStateDispacher

import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executor

/** Hands the app's foreground and background switches to the registered listeners on [executor]. */
class AppStateDispatcher(private val executor: Executor) {
    /**
     * Registering the same listener twice keeps one entry. Changes made during a dispatch don't
     * affect the loop already running.
     */
    private val listeners = CopyOnWriteArraySet<AppStateListener>()

    fun register(listener: AppStateListener) {
        listeners.add(listener)
    }

    fun unregister(listener: AppStateListener) {
        listeners.remove(listener)
    }

    /**
     * The listener set is read when the task runs, not when dispatch is called.
     */
    fun dispatchForeground() = executor.execute { listeners.forEach { it.onAppForeground() } }

    fun dispatchBackground() = executor.execute { listeners.forEach { it.onAppBackground() } }
}
