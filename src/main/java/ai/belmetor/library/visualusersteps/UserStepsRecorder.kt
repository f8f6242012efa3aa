/*
 * Each user action is queued on the ordered executor under the USER-STEPS key. Inside that job the
 * action is always passed to the repro steps proxy. Only when the TRACK_USER_STEPS feature state
 * is ENABLED is it also built into a UserStep for the tracker singleton. The current view is
 * looked up while the job runs, not when track is called.
 */
package ai.belmetor.library.visualusersteps

import ai.belmetor.library.Feature
import ai.belmetor.library.FeatureStateManager
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.model.UserStep
import ai.belmetor.library.tracking.UserStepsTracker
import ai.belmetor.library.usersteps.UserStepsMessageGenerator
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.OrderedExecutorService

/**
 * Forwards user action steps to the repro steps proxy and, when user steps tracking is enabled,
 * to the user steps tracker.
 */
internal class UserStepsRecorder(
    private val executor: OrderedExecutorService,
    private val reproStepsProxy: ReproStepsCapturingProxy,
) : UserStepsRecordingProxy {

    override fun track(timeStamp: Long, stepType: String, message: String, viewId: String?, viewType: String) {
        runAsync {
            // Always feed the repro steps proxy.
            reproStepsProxy.addVisualUserStep(
                stepType,
                InstabugCore.getCurrentView(),
                message,
                null,
            )

            // Track the step for user steps only when TRACK_USER_STEPS is enabled.
            if (!isTrackingEnabled()) return@runAsync

            // If the feature state is anything other than ENABLED, the job returned above and this
            // step is never built.
            val tracker = UserStepsTracker.getInstance()
            val step = UserStep().apply {
                setTimeStamp(timeStamp)
                // trimViewType is called both here and for the args, so one over-long view type
                // logs the warning twice.
                setMessage(buildStepMessage(stepType, viewType, viewId))
                setType(stepType)
                // Inside apply, type reads the step's own type, which was just set from stepType.
                setArgs(UserStep.Args(type, viewId, trimViewType(viewType), InstabugCore.getCurrentView()))
            }
            tracker.trackStep(step)
        }
    }

    /**
     * Strict equality is required: every state other than ENABLED counts as disabled.
     */
    private fun isTrackingEnabled(): Boolean =
        FeatureStateManager.getInstance().getFeatureState("TRACK_USER_STEPS") == Feature.State.ENABLED

    private fun buildStepMessage(
        stepType: String,
        viewType: String,
        viewId: String?,
    ): String =
        UserStepsMessageGenerator.generateUserActionStepMessage(
            stepType,
            trimViewType(viewType),
            null,
            viewId,
            InstabugCore.getCurrentView(),
        )

    /**
     * The same key is used for every call, which the ordered executor uses to group these jobs.
     */
    private fun runAsync(runnable: Runnable) {
        executor.execute("USER-STEPS", runnable)
    }

    /**
     * Truncates [viewType] to [MAX_VIEW_TYPE_LENGTH] characters.
     */
    fun trimViewType(viewType: String): String {
        // A view type of exactly 30 characters is returned unchanged. One of 35 characters logs
        // the warning and keeps its first 30.
        if (viewType.length <= MAX_VIEW_TYPE_LENGTH) return viewType
        BelmetorSDKLogger.w(
            TAG,
            "User steps View Type string exceed the $MAX_VIEW_TYPE_LENGTH characters limit. " +
                "Extra characters will be trimmed",
        )
        return viewType.take(MAX_VIEW_TYPE_LENGTH)
    }

    companion object {
        private const val TAG = "BELMETOR-Core"
        private const val MAX_VIEW_TYPE_LENGTH = 30
    }
}
