/*
 * Keeps the fragment metrics listeners in a copy-on-write set: a listener added twice is held
 * once, and adding or removing never disturbs an iteration in progress.
 */
package ai.belmetor.apm.fragment

import java.util.concurrent.CopyOnWriteArraySet

/**
 * The listeners that fragment lifecycle events go to.
 */
object FragmentEventDispatcher {
    private val listeners = CopyOnWriteArraySet<FragmentTimeMetricsListener>()

    @JvmStatic
    fun addListener(listener: FragmentTimeMetricsListener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: FragmentTimeMetricsListener) {
        listeners.remove(listener)
    }
}
