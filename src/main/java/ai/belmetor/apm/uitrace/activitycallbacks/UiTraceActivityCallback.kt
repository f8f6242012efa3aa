package ai.belmetor.apm.uitrace.activitycallbacks

import ai.belmetor.apm.model.EventTimeMetricCapture
import android.app.Activity
import android.os.Bundle

/**
 * Activity events for the UI trace, screen loading and screen rendering handlers. The dispatch
 * members are what the activity lifecycle callbacks call; unless overridden (as the dispatcher
 * does) each one hands the event to the matching on-member, which a handler overrides. Every member
 * does nothing by default.
 */
interface UiTraceActivityCallback {

    /**
     * Timed variants come before the lifecycle step and carry the capture's nano time, which also
     * serves as the id of the activity's UI trace, screen loading and screen rendering.
     */
    fun dispatchActivityCreateTimed(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        latencyInNs: Long
    ) {
        onActivityPreCreated(activity, savedInstanceState, timeMetric, latencyInNs)
        onActivityCreateTimed(activity, savedInstanceState, timeMetric, latencyInNs)
    }

    fun dispatchActivityStartTimed(activity: Activity, timeMetric: EventTimeMetricCapture, latencyInNs: Long) =
        onActivityStartTimed(activity, timeMetric, latencyInNs)

    fun dispatchActivityResumeTimed(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        latencyInNs: Long
    ) = onActivityResumeTimed(activity, savedInstanceState, timeMetric, latencyInNs)

    /** A trace the activity has not got yet takes the event's nano time as its id. */
    fun dispatchActivityCreate(activity: Activity, savedInstanceState: Bundle?, timeMetric: EventTimeMetricCapture) =
        onActivityCreated(activity, savedInstanceState, timeMetric, timeMetric.getNanoTime())

    fun dispatchActivityStart(activity: Activity, timeMetric: EventTimeMetricCapture) {}

    fun dispatchActivityResume(activity: Activity, timeMetric: EventTimeMetricCapture) =
        onActivityResumed(activity, timeMetric, timeMetric.getNanoTime())

    fun dispatchActivityVisibility(activity: Activity, isActivityVisible: Boolean) {}

    fun dispatchActivityPause(activity: Activity, timeMetric: EventTimeMetricCapture) =
        onActivityPaused(activity, timeMetric)

    fun dispatchActivityStop(activity: Activity, timeMetric: EventTimeMetricCapture) {}

    fun dispatchActivityLayout(activity: Activity, timeMetric: EventTimeMetricCapture) {}

    fun dispatchActivityRender(activity: Activity, timeMetric: EventTimeMetricCapture) {}

    fun onActivityPreCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        traceId: Long
    ) {}

    fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        traceId: Long
    ) {}

    fun onActivityResumed(activity: Activity, timeMetric: EventTimeMetricCapture, traceId: Long) {}

    fun onActivityPaused(activity: Activity, timeMetric: EventTimeMetricCapture) {}

    fun onActivityCreateTimed(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        currentNano: Long
    ) {}

    fun onActivityStartTimed(activity: Activity, timeMetric: EventTimeMetricCapture, currentNano: Long) {}

    fun onActivityResumeTimed(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        currentNano: Long
    ) {}

    fun onActivityDestroyed(activity: Activity) {}

    fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /** Called when the callback is added to the dispatcher, and [unregister] when it is removed. */
    fun register() {}

    fun unregister() {}
}
