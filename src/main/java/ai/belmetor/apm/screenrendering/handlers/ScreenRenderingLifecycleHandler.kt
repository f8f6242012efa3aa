/*
 * Reacts to activity lifecycle callbacks by starting or ending screen-rendering capture in the
 * repository. Each callback posts its work to the executor. There, the activity is checked against
 * the ignore list, the screen-rendering setting and the current platform before the repository is
 * called. Create, start and resume all start a capture under the activity's identifier, and
 * destroy removes and ends the capture stored under that identifier.
 */
package ai.belmetor.apm.screenrendering.handlers

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.screenrendering.repo.ScreenRenderingRepository
import ai.belmetor.apm.uitrace.util.activityIdentifier
import ai.belmetor.apm.uitrace.util.activityName
import ai.belmetor.apm.util.view.ViewUtils
import ai.belmetor.library.settings.SettingsManager
import android.app.Activity
import android.os.Bundle
import java.util.concurrent.Executor

internal class ScreenRenderingLifecycleHandler(
    private val apmConfigurationProvider: ApmConfigurationProvider,
    private val screenRenderingRepo: ScreenRenderingRepository,
    private val executor: Executor
) : ScreenRenderingHandler {

    /**
     * An activity qualifies only if it is not ignored and screen rendering is enabled in
     * configuration. Both are read on each call, so a change takes effect on the next callback.
     */
    private fun isEligibleActivity(activity: Activity): Boolean {
        return (!ViewUtils.isActivityIgnored(activity)) && apmConfigurationProvider.isScreenRenderingEnabled()
    }

    override fun onActivityCreateTimed(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        currentNano: Long
    ) {
        // Eligibility and platform are read when the task runs on the executor, not when the
        // callback arrives.
        executor.execute {
            val currentPlatform = SettingsManager.getInstance().getCurrentPlatform()
            if (isEligibleActivity(activity) && currentPlatform == 2) {
                // The capture is keyed by activityIdentifier, while currentNano is passed as the
                // UI trace id. The same call is repeated in start and resume, so how repeats are
                // handled is up to the repository.
                screenRenderingRepo.startCapture(
                    keyIdentifier = activity.activityIdentifier,
                    window = activity.window,
                    screenName = activity.activityName,
                    startTimeStamp = timeMetric.timeStampMicro,
                    startTimeInMicros = timeMetric.microTime,
                    uiTraceId = currentNano
                )
            }
        }
    }

    override fun onActivityStartTimed(
        activity: Activity,
        timeMetric: EventTimeMetricCapture,
        currentNano: Long
    ) {
        executor.execute {
            val currentPlatform = SettingsManager.getInstance().getCurrentPlatform()
            if (isEligibleActivity(activity) && currentPlatform == 2) {
                screenRenderingRepo.startCapture(
                    keyIdentifier = activity.activityIdentifier,
                    window = activity.window,
                    screenName = activity.activityName,
                    startTimeStamp = timeMetric.timeStampMicro,
                    startTimeInMicros = timeMetric.microTime,
                    uiTraceId = currentNano
                )
            }
        }
    }

    override fun onActivityResumeTimed(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        currentNano: Long
    ) {
        executor.execute {
            val currentPlatform = SettingsManager.getInstance().getCurrentPlatform()
            if (isEligibleActivity(activity) && currentPlatform == 2) {
                screenRenderingRepo.startCapture(
                    keyIdentifier = activity.activityIdentifier,
                    window = activity.window,
                    screenName = activity.activityName,
                    startTimeStamp = timeMetric.timeStampMicro,
                    startTimeInMicros = timeMetric.microTime,
                    uiTraceId = currentNano
                )
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Times are captured on the calling thread before posting, so the end time marks the
        // destroy callback and not the moment the executor runs the task.
        val timeMetric = EventTimeMetricCapture()

        // Read before posting so the key matches the one startCapture used.
        val uiTraceId = activity.activityIdentifier
        executor.execute {
            val currentPlatform = SettingsManager.getInstance().getCurrentPlatform()
            if (isEligibleActivity(activity) && currentPlatform == 2) {
                screenRenderingRepo.removeAndEndCapture(
                    keyIdentifier = uiTraceId,
                    timeStampMicro = timeMetric.timeStampMicro,
                    microTime = timeMetric.microTime
                )
            }
        }
    }
}
