/*
 * Keeps a stage map for the launch in progress, a launch type that is set when a launch begins and
 * cleared when its activity resumes, and a count of started activities. The count tells whether
 * the app is already visible. Create, start and resume each close the stage before them and open
 * the next. On resume, the metrics provider reads this stage map through getAppLaunchStages to
 * build the record, which is then stored on the executor named for app launches.
 */
package ai.belmetor.apm.lifecycle

import ai.belmetor.apm.cache.model.AppLaunchCacheRecord
import ai.belmetor.apm.cache.model.CachedSession
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.handler.session.SessionListenerDispatcher
import ai.belmetor.apm.handler.session.SessionObserver
import ai.belmetor.apm.model.AppLaunchStage
import ai.belmetor.apm.model.AppLaunchStageDetails
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.uitrace.activitycallbacks.UiTraceActivityCallback
import ai.belmetor.apm.uitrace.di.UiTraceServiceLocator
import ai.belmetor.apm.uitrace.util.activityName
import ai.belmetor.library.model.common.Session
import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap

/**
 * Times app launches from the activity callbacks. Built while the SDK starts inside the app's
 * onCreate: unless the process was started in the background, the first activity shown makes a
 * cold launch, timed from then. Later, an activity created while none is visible makes a warm
 * launch, and one only restarted makes a hot launch. A launch ends when its activity resumes;
 * with end-app-launch on, it waits for [endAppLaunch] as well. Every activity event also goes to the
 * UI trace callbacks (UI traces, screen loading, screen rendering): the pre-callbacks as the timed
 * events, carrying their capture's nano time. A launch timed before the APM session began joins
 * the session that follows it.
 */
internal class LifecycleCallbacksImpl(
    isAppInBackgroundProvider: DependencyProvider<Boolean>,
    isCrossPlatform: Boolean,
    private val appLaunchMetricsProvider: AppLaunchMetricsProvider,
) : Application.ActivityLifecycleCallbacks, LifecycleCallbacks, AppLaunchDataRepository, SessionObserver {

    /**
     * The provider reads this live map, not a copy; a warm or hot launch clears it when it begins.
     */
    private val stages = ConcurrentHashMap<AppLaunchStage, AppLaunchStageDetails>()

    @Volatile
    private var launchType: String? = null

    /**
     * Touched only from lifecycle callbacks; above zero means some activity is started, so a new
     * create or start is not a launch.
     */
    private var startedActivities = 0

    @Volatile
    private var pendingEndRecord: Pair<AppLaunchCacheRecord, EventTimeMetricCapture>? = null

    init {
        // A process started in the background gets no cold launch, so its first activity begins a
        // warm one instead.
        if (!isAppInBackgroundProvider()) {
            launchType = COLD
            startStage(AppLaunchStage.APP_CREATION, EventTimeMetricCapture())
        }
        SessionListenerDispatcher.addListener(this)
    }

    override fun onNewSessionStarted(runningSession: Session, previousSession: Session?) {
        // Only a cached session carries the core id that the launch is attached to; any other
        // session is ignored.
        val sessionId = (runningSession as? CachedSession)?.coreId ?: return
        ServiceLocator.getThreadExecutor(LAUNCH_EXECUTOR).execute {
            ServiceLocator.getAppLaunchCache().attachToSession(ServiceLocator.getAppLaunchIdProvider().getSpanId(), sessionId)
        }
    }

    override fun getAppLaunchStages(): Map<AppLaunchStage, AppLaunchStageDetails> = stages

    override fun isEalEnabled(): Boolean =
        ServiceLocator.getConfigurationProvider().isEndAppLaunchFeatureAvailable

    private val uiTraceCallbacks: UiTraceActivityCallback?
        get() = UiTraceServiceLocator.getActivityCallbacks()

    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        val now = EventTimeMetricCapture()
        uiTraceCallbacks?.dispatchActivityCreateTimed(activity, savedInstanceState, now, now.getNanoTime())
    }

    override fun onActivityPreStarted(activity: Activity) {
        val now = EventTimeMetricCapture()
        uiTraceCallbacks?.dispatchActivityStartTimed(activity, now, now.getNanoTime())
    }

    override fun onActivityPreResumed(activity: Activity) {
        val now = EventTimeMetricCapture()
        uiTraceCallbacks?.dispatchActivityResumeTimed(activity, null, now, now.getNanoTime())
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val now = EventTimeMetricCapture()
        uiTraceCallbacks?.dispatchActivityCreate(activity, savedInstanceState, now)
        if (startedActivities > 0) return
        // A cold launch ends its app creation stage here; any other create starts a warm launch
        // afresh, dropping the stages left from before.
        if (launchType == COLD) {
            endStage(AppLaunchStage.APP_CREATION, now)
        } else {
            stages.clear()
            launchType = WARM
        }
        startStage(AppLaunchStage.ACTIVITY_CREATION, now, activity.activityName)
    }

    override fun onActivityStarted(activity: Activity) {
        val now = EventTimeMetricCapture()
        uiTraceCallbacks?.dispatchActivityStart(activity, now)
        // Post-increment: a count of 0 is read as 0 and becomes 1, so the launch logic runs; a
        // count of 1 is read as 1, becomes 2, and returns.
        if (startedActivities++ > 0) return
        // With no launch in progress the activity was only restarted, so a hot launch begins on an
        // empty map; otherwise a cold or warm launch ends its creation stage here.
        if (launchType == null) {
            stages.clear()
            launchType = HOT
        } else {
            endStage(AppLaunchStage.ACTIVITY_CREATION, now)
        }
        startStage(AppLaunchStage.ACTIVITY_START, now, activity.activityName)
    }

    override fun onActivityResumed(activity: Activity) {
        val now = EventTimeMetricCapture()
        uiTraceCallbacks?.dispatchActivityResume(activity, now)
        // A resume with no launch in progress reports nothing, and clearing the type first keeps a
        // second resume from reporting the same launch again.
        val type = launchType ?: return
        launchType = null
        endStage(AppLaunchStage.ACTIVITY_START, now)
        if (isLaunchTypeEnabled(type)) {
            reportLaunch(activity.activityName, type, now)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        uiTraceCallbacks?.dispatchActivityPause(activity, EventTimeMetricCapture())
    }

    override fun onActivityStopped(activity: Activity) {
        uiTraceCallbacks?.dispatchActivityStop(activity, EventTimeMetricCapture())
        // Kept at zero or above, so a stop without a matching start can't drive the count
        // negative.
        if (startedActivities > 0) startedActivities--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        uiTraceCallbacks?.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        uiTraceCallbacks?.onActivityDestroyed(activity)
    }

    /**
     * Adds the time from the launch's end to this call as "eal_mus" and stores it again. Does
     * nothing when no launch waits for it.
     */
    override fun endAppLaunch() {
        // Cleared at once, so a second call finds nothing and returns.
        val (record, launchEnd) = pendingEndRecord ?: return
        pendingEndRecord = null
        val endAppLaunchMicro = EventTimeMetricCapture().getDurationMicroStartingFrom(launchEnd)
        // Reuses any existing metrics map, so eal_mus sits beside the launch's other metrics,
        // stored as text.
        record.metrics = (record.metrics ?: mutableMapOf()).apply { put(EAL_KEY, endAppLaunchMicro.toString()) }
        ServiceLocator.getThreadExecutor(LAUNCH_EXECUTOR).execute {
            ServiceLocator.getAppLaunchHandler().insertAppLaunch(record)
        }
    }

    private fun reportLaunch(screenName: String, type: String, launchEnd: EventTimeMetricCapture) {
        val record = appLaunchMetricsProvider.buildRecord(screenName, type, this) ?: return
        // Kept so that endAppLaunch can store this same record again with eal_mus added.
        if (isEalEnabled()) pendingEndRecord = record to launchEnd
        // The span id is read now on the callback thread, while the session id is read later on
        // the executor.
        val appLaunchId = ServiceLocator.getAppLaunchIdProvider().getSpanId()
        ServiceLocator.getThreadExecutor(LAUNCH_EXECUTOR).execute {
            record.sessionId = ServiceLocator.getSessionHandler().getCurrentSessionId()
            record.id = ServiceLocator.getAppLaunchHandler().startAppLaunch(appLaunchId, record)
        }
    }

    private fun isLaunchTypeEnabled(type: String): Boolean {
        val configuration = ServiceLocator.getConfigurationProvider()
        // Any type other than cold or warm is checked as hot.
        return when (type) {
            COLD -> configuration.isColdAppLaunchEnabled
            WARM -> configuration.isWarmAppLaunchEnabled
            else -> configuration.isHotAppLaunchEnabled
        }
    }

    /**
     * Replaces any details the stage already had, so a restarted stage loses its old start.
     */
    private fun startStage(stage: AppLaunchStage, capture: EventTimeMetricCapture, screenName: String? = null) {
        stages[stage] = AppLaunchStageDetails(
            stageStartTimeStampMicro = capture.timeStampMicro,
            stageStartTimeMicro = capture.microTime,
            stageScreenName = screenName,
        )
    }

    private fun endStage(stage: AppLaunchStage, capture: EventTimeMetricCapture) {
        // Does nothing for a stage that was never started.
        stages[stage]?.stageEndTimeMicro = capture.microTime
    }

    private companion object {
        const val COLD = "cold"
        const val WARM = "warm"
        const val HOT = "hot"
        const val EAL_KEY = "eal_mus"
        const val LAUNCH_EXECUTOR = "app_launch_thread_executor"
    }
}
