package ai.belmetor.apm.screenloading.handler

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.screenloading.repo.ScreenLoadingRepository
import ai.belmetor.apm.uitrace.activitycallbacks.UiTraceActivityCallback
import ai.belmetor.apm.uitrace.util.activityName
import ai.belmetor.apm.uitrace.util.simpleClassName
import ai.belmetor.apm.util.logNonFatal
import ai.belmetor.apm.util.view.ViewUtils
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import java.util.concurrent.Executor

/**
 * Measures how long each activity takes to show: a loading starts before onCreate, records the
 * stages around onCreate, onStart and onResume and the first frame after the resume, and is
 * stored when the activity pauses. Stage ids are those of the UI loading metrics factories.
 */
internal class NativeScreenLoadingHandler(
    private val executor: Executor,
    private val mainThreadHandlerProvider: DependencyProvider<Handler>,
    private val configurationProvider: ApmConfigurationProvider,
    private val repository: ScreenLoadingRepository,
    private val logger: InternalLogger,
) : UiTraceActivityCallback {

    private fun run(activity: Activity, block: (String) -> Unit) {
        if (ViewUtils.isActivityIgnored(activity)) return
        val screenName = activity.activityName
        executor.execute {
            try {
                if (configurationProvider.shouldWatchUiLoading()) block(screenName)
            } catch (e: Throwable) {
                logger.logNonFatal("error while capturing screen loading of $screenName", e)
            }
        }
    }

    private fun capture(activity: Activity, timeMetric: EventTimeMetricCapture, stageId: Int) =
        run(activity) { repository.captureEventTimeMetric(it, timeMetric, stageId) }

    /** The loading shares the id of the activity's UI trace, which starts at the same event. */
    override fun onActivityCreateTimed(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        currentNano: Long,
    ) = run(activity) {
        repository.startScreenLoading(it, currentNano)
        repository.captureEventTimeMetric(it, timeMetric, STAGE_PRE_CREATE)
    }

    override fun dispatchActivityCreate(activity: Activity, savedInstanceState: Bundle?, timeMetric: EventTimeMetricCapture) =
        capture(activity, timeMetric, STAGE_CREATE)

    override fun onActivityStartTimed(activity: Activity, timeMetric: EventTimeMetricCapture, currentNano: Long) =
        capture(activity, timeMetric, STAGE_PRE_START)

    override fun dispatchActivityStart(activity: Activity, timeMetric: EventTimeMetricCapture) =
        capture(activity, timeMetric, STAGE_START)

    override fun onActivityResumeTimed(
        activity: Activity,
        savedInstanceState: Bundle?,
        timeMetric: EventTimeMetricCapture,
        currentNano: Long,
    ) = capture(activity, timeMetric, STAGE_PRE_RESUME)

    /** The first frame is drawn before the main thread gets to a task posted at the resume. */
    override fun dispatchActivityResume(activity: Activity, timeMetric: EventTimeMetricCapture) {
        capture(activity, timeMetric, STAGE_RESUME)
        mainThreadHandlerProvider().post {
            val firstFrame = EventTimeMetricCapture()
            run(activity) { repository.captureEventTime(it, firstFrame) }
        }
    }

    override fun dispatchActivityPause(activity: Activity, timeMetric: EventTimeMetricCapture) =
        run(activity) { repository.endScreenLoading(it) }

    /** A manual end (endScreenLoading) of the loading in progress for the activity class. */
    fun captureEventTimeMetric(instance: Class<*>, timeMetric: EventTimeMetricCapture) {
        if (!repository.captureEventTimeMetricIfPresent(instance.simpleClassName, timeMetric)) {
            logger.logWarning("endScreenLoading wasn't applied: no screen loading runs for ${instance.simpleClassName}")
        }
    }

    private companion object {
        const val STAGE_PRE_CREATE = 0
        const val STAGE_CREATE = 1
        const val STAGE_PRE_START = 3
        const val STAGE_START = 4
        const val STAGE_PRE_RESUME = 6
        const val STAGE_RESUME = 7
    }
}
