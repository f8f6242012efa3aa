/*
 * Fans out activity lifecycle and timing events to every registered UiTraceActivityCallback, while
 * being one itself so it can stand wherever a single callback is expected. Registrations are held
 * weakly in a synchronized set, and every dispatch method iterates that set under its lock,
 * forwarding its arguments unchanged.
 */
package ai.belmetor.apm.uitrace.activitycallbacks

import ai.belmetor.apm.model.EventTimeMetricCapture

import android.app.Activity
import android.os.Bundle

import java.util.Collections
import java.util.WeakHashMap

class ActivityCallbackDispatcher : UiTraceActivityCallback {
    /**
     * Backed by a WeakHashMap, so a callback nothing else references can be garbage collected and
     * silently drop out without removeCallback.
     */
    private val callbacks = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<UiTraceActivityCallback, Boolean>()))

    /**
     * Returns false when the callback is already registered; as a set it holds no duplicates, so
     * each callback receives each event once.
     */
    fun addCallback(callback: UiTraceActivityCallback): Boolean = callbacks.add(callback)

    /**
     * Returns false when the callback was not registered or has already been collected.
     */
    fun removeCallback(callback: UiTraceActivityCallback): Boolean = callbacks.remove(callback)

    override fun dispatchActivityCreateTimed(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        latencyInNs: Long
    ) {
        // The synchronized wrapper does not guard iteration, so the loop holds the set's own lock;
        // add and remove from other threads wait until dispatch ends.
        synchronized(callbacks) {
            // Callbacks must not add or remove registrations while being dispatched to, since that
            // changes the set mid-iteration; call order follows the hash map, not registration
            // order.
            callbacks.forEach { it.dispatchActivityCreateTimed(activity, savedInstanceState, timeMetric, latencyInNs) }
        }
    }

    override fun dispatchActivityResumeTimed(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        latencyInNs: Long
    ) {
        synchronized(callbacks) {
            callbacks.forEach { it.dispatchActivityResumeTimed(activity, savedInstanceState, timeMetric, latencyInNs) }
        }
    }

    override fun dispatchActivityCreate(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture
    ) {
        synchronized(callbacks) {
            callbacks.forEach { it.dispatchActivityCreate(activity, savedInstanceState, timeMetric) }
        }
    }

    override fun dispatchActivityResume(activity: Activity, timeMetric: EventTimeMetricCapture) {
        synchronized(callbacks) {
            callbacks.forEach { it.dispatchActivityResume(activity, timeMetric) }
        }
    }

    override fun dispatchActivityStart(activity: Activity, timeMetric: EventTimeMetricCapture) {
        synchronized(callbacks) {
            callbacks.forEach { it.dispatchActivityStart(activity, timeMetric) }
        }
    }

    override fun dispatchActivityStartTimed(activity: Activity, timeMetric: EventTimeMetricCapture, latencyInNs: Long) {
        synchronized(callbacks) {
            callbacks.forEach { it.dispatchActivityStartTimed(activity, timeMetric, latencyInNs) }
        }
    }

    /**
     * Visibility changes carry only a flag, with no time metric.
     */
    override fun dispatchActivityVisibility(activity: Activity, isActivityVisible: Boolean) {
        synchronized(callbacks) {
            callbacks.forEach { it.dispatchActivityVisibility(activity, isActivityVisible) }
        }
    }

    override fun dispatchActivityPause(activity: Activity, timeMetric: EventTimeMetricCapture) {
        synchronized(callbacks) {
            callbacks.forEach { it.dispatchActivityPause(activity, timeMetric) }
        }
    }

    override fun dispatchActivityStop(activity: Activity, timeMetric: EventTimeMetricCapture) {
        synchronized(callbacks) {
            callbacks.forEach { it.dispatchActivityStop(activity, timeMetric) }
        }
    }

    override fun dispatchActivityLayout(activity: Activity, timeMetric: EventTimeMetricCapture) {
        synchronized(callbacks) {
            callbacks.forEach { it.dispatchActivityLayout(activity, timeMetric) }
        }
    }

    override fun dispatchActivityRender(activity: Activity, timeMetric: EventTimeMetricCapture) {
        synchronized(callbacks) {
            callbacks.forEach { it.dispatchActivityRender(activity, timeMetric) }
        }
    }

    /**
     * Destroy and save-state events are forwarded as plain lifecycle notifications without a time
     * metric.
     */
    override fun onActivityDestroyed(activity: Activity) {
        synchronized(callbacks) {
            callbacks.forEach { it.onActivityDestroyed(activity) }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        synchronized(callbacks) {
            callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }
        }
    }
}
