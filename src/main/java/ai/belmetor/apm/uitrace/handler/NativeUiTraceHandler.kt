/*
 * Records one UI trace per activity instance from lifecycle callbacks and ends stored traces when
 * a new session starts. Every callback only queues work on the executor, and inside each task any
 * Throwable is caught and logged as non-fatal, so nothing is thrown back to the caller. A trace is
 * keyed by activity name plus identity hash: it is created at pre-create or create, started on
 * resume with device state captured, and stopped on pause. Session events reach
 * onNewSessionStarted once register has added this handler to SessionListenerDispatcher.
 */
package ai.belmetor.apm.uitrace.handler

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.handler.session.SessionListenerDispatcher
import ai.belmetor.apm.handler.session.SessionObserver
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.screenrendering.repo.ScreenRenderingRepository
import ai.belmetor.apm.uitrace.activitycallbacks.UiTraceActivityCallback
import ai.belmetor.apm.uitrace.model.UiTraceInitParams
import ai.belmetor.apm.uitrace.repo.UiTraceRepository
import ai.belmetor.apm.uitrace.util.createUiTraceParams
import ai.belmetor.apm.uitrace.util.activityIdentifier
import ai.belmetor.apm.uitrace.util.activityName
import ai.belmetor.apm.uitrace.util.logScreenTraceEnd
import ai.belmetor.apm.uitrace.util.logScreenTraceStart
import ai.belmetor.apm.util.device.DeviceStateProvider2
import ai.belmetor.apm.util.logNonFatal
import ai.belmetor.apm.util.view.ViewUtils
import ai.belmetor.library.model.common.Session
import android.app.Activity
import android.os.Bundle
import java.util.concurrent.Executor

internal class NativeUiTraceHandler(
    private val executor: Executor,
    private val repo: UiTraceRepository,
    private val configurationProvider: ApmConfigurationProvider,
    private val logger: InternalLogger,
    private val deviceStateProvider: DeviceStateProvider2,
    private val screenRenderingRepo: ScreenRenderingRepository
) : UiTraceActivityCallback, SessionObserver {

    /**
     * Evaluated inside each queued task, so it reflects ignore and config state when the task
     * runs, not when the callback fired; an ignored activity short-circuits before the config is
     * read.
     */
    private fun shouldTrace(activity: Activity): Boolean =
        !ViewUtils.isActivityIgnored(activity) && configurationProvider.isUiTraceEnabled

    // Key identifying a single activity instance
    private fun Activity.buildActivityKey() =
        "${activityName}-${hashCode()}"

    override fun onActivityPreCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        traceId: Long
    ) {
        // The callback returns at once; how these tasks are ordered relative to each other is up
        // to the executor.
        executor.execute {
            try {
                // return@execute leaves only the lambda, so an untraced activity is a silent
                // no-op.
                if (!shouldTrace(activity)) return@execute

                // onActivityCreated passes the same key and trace id to getOrCreateTrace.
                repo.createTrace(activity.buildActivityKey(), traceId)
            } catch (e: Throwable) {
                logger.logNonFatal("error while handling ui trace for ${activity.activityName} at onActivityPreCreated", e)
            }
        }
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        traceId: Long
    ) {
        executor.execute {
            try {
                if (!shouldTrace(activity)) return@execute

                // Because the key ends in hashCode(), two live instances of one activity class
                // (for example "MainActivity-12345" and "MainActivity-67890") keep separate
                // traces.
                repo.getOrCreateTrace(activity.buildActivityKey(), traceId)
            } catch (e: Throwable) {
                logger.logNonFatal("error while handling ui trace for ${activity.activityName} at onActivityCreated", e)
            }
        }
    }

    override fun onActivityResumed(activity: Activity, timeMetric: EventTimeMetricCapture, traceId: Long) {
        executor.execute {
            try {
                if (!shouldTrace(activity)) return@execute
                // Init params are built here, so battery level, power-save mode and orientation
                // are captured at resume time, not at creation.
                repo.startTrace(
                    activity.buildActivityKey(),
                    createTraceModel(traceId, timeMetric, activity)
                )
                // The start is logged only when startTrace returns normally; if it throws, the
                // catch below logs a non-fatal instead.
                logger.logScreenTraceStart(activity.activityName)
            } catch (e: Throwable) {
                logger.logNonFatal("error while handling ui trace for ${activity.activityName} at onActivityResumed", e)
            }
        }
    }

    override fun onActivityPaused(activity: Activity, timeMetric: EventTimeMetricCapture) {
        executor.execute {
            try {
                if (!shouldTrace(activity)) return@execute

                // The activity name is used both as the rendering capture's trace name and for
                // logging.
                handleTrace(activity.activityName, activity, timeMetric)
            } catch (e: Throwable) {
                logger.logNonFatal("error while handling ui trace for ${activity.activityName} at onActivityPaused", e)
            }
        }
    }

    /**
     * A failed registration is logged and swallowed, leaving this handler without session
     * callbacks.
     */
    override fun register() {
        try {
            SessionListenerDispatcher.addListener(this)
        } catch (t: Throwable) {
            logger.logNonFatal("error while registering native ui trace handler as SessionObserver", t)
        }
    }

    override fun unregister() {
        try {
            SessionListenerDispatcher.removeListener(this)
        } catch (t: Throwable) {
            logger.logNonFatal("error while unregistering native ui trace handler as SessionObserver", t)
        }
    }

    /**
     * Only the UI-trace config is checked here, with no activity filter; the running session's id
     * is passed and previousSession is not used.
     */
    override fun onNewSessionStarted(runningSession: Session, previousSession: Session?) {
        executor.execute {
            try {
                if (!configurationProvider.isUiTraceEnabled) return@execute
                repo.endSession(runningSession.id)
            } catch (e: Throwable) {
                logger.logNonFatal("error while handling native ui traces on new session start", e)
            }
        }
    }

    /**
     * Arguments are positional, so their order must match UiTraceInitParams; a null activity title
     * becomes an empty string.
     */
    private fun createTraceModel(
        traceId: Long,
        timeMetric: EventTimeMetricCapture,
        activity: Activity
    ) = UiTraceInitParams(
        traceId,
        timeMetric.timeStampMicro,
        timeMetric.microTime,
        deviceStateProvider.getBatteryLevel(activity),
        deviceStateProvider.isPowerSaveModeEnabled(activity),
        deviceStateProvider.getScreenOrientation(activity),
        activity.activityName,
        activity.title?.toString().orEmpty(),
        false
    )

    /**
     * The rendering capture is updated before the trace is stopped, so it gets the pause
     * timestamps even when no trace is found.
     */
    private fun handleTrace(
        traceName: String,
        activity: Activity,
        timeMetric: EventTimeMetricCapture
    ) {

        screenRenderingRepo.updateCapture(
            activity.activityIdentifier,
            traceName,
            timeMetric.timeStampMicro,
            timeMetric.microTime
        )

        val trace = repo.stopTrace(
            activity.buildActivityKey(),
            activity.createUiTraceParams(
                deviceStateProvider,
                timeMetric.microTime
            )
        )

        // stopTrace returns null when it yields no trace for this key; then the capture is neither
        // removed nor saved and no end is logged.
        if (trace != null) {
            screenRenderingRepo.removeAndSave(activity.activityIdentifier)
            logger.logScreenTraceEnd(activity.activityName, trace)
        }
    }
}
