/*
 * Turns activity lifecycle and memory-trim callbacks into v3 session start and end events. The
 * isInBackground flag, shared by every callback, lets only the first resume after a background
 * transition start a session. Stops and destroys end one once the started-activity counter reads
 * zero, and a UI-hidden trim ends one too. Each end also tells the SDK instance the app was
 * backgrounded, while the rating dialog detector is fed activity creation, resume and destruction.
 */
package ai.belmetor.library.sessionV3.manager

import ai.belmetor.library.BelmetorSdk
import ai.belmetor.library.internal.lifecycle.ActivityLifecycleListener
import ai.belmetor.library.internal.lifecycle.ComponentCallbacksListener
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.model.v3Session.SessionEvent
import ai.belmetor.library.sessionV3.di.SessionDependencies
import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingDialogDetector
import ai.belmetor.library.sessioncontroller.SessionLifecycleManager as ManualSessions
import android.app.Activity
import android.content.ComponentCallbacks2
import android.os.Bundle

internal object SessionLifecycleManager : ActivityLifecycleListener, ComponentCallbacksListener {

    private val startedActivitiesCounter
        get() = CoreServiceLocator.startedActivitiesCounter

    private val ratingDialogDetector: RatingDialogDetector
        get() = SessionDependencies.ratingDialogDetector()

    /**
     * Starts true so the very first resume in the process counts as entering the foreground and
     * starts a session.
     */
    private var isInBackground = true

    /**
     * The SDK's session starts with the v3 one, unless the host starts and ends sessions itself;
     * it ends as the app leaves the foreground.
     */
    private fun onAppResumed() {
        if (!ManualSessions.isManualSessionControlEnabled()) BelmetorSdk.getInstance().startSession()
        SessionV3Manager.dispatch(SessionEvent.StartEvent(appInForeground = true))
        isInBackground = false
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivitiesCounter.getCount() == 0) {
            onAllActivitiesStopped()
        }
    }

    private fun onAllActivitiesStopped() {
        // Passes true for startNewSessionAfterStop, unlike the trim path, which passes false.
        dispatchSessionEvent(true)
    }

    /**
     * A trim level from UI hidden upwards ends the session without asking for a new one, and marks
     * the app as backgrounded so the next resume starts one.
     */
    override fun onTrimMemory(level: Int) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            dispatchSessionEvent(false)
        }
    }

    private fun dispatchSessionEvent(startNewSessionAfterStop: Boolean) {
        BelmetorSdk.getInstance().onAppBackgrounded()
        SessionV3Manager.dispatch(SessionEvent.EndEvent(startNewSessionAfterStop = startNewSessionAfterStop))
        // The flag is set but not checked here, so a stop and a later destroy that both see zero
        // each dispatch an end event.
        isInBackground = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ratingDialogDetector.trackActivityCreated(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        if (isInBackground) {
            onAppResumed()
        }
        // The simple class name keys both resume and removal tracking, and it is null for
        // anonymous activity classes.
        ratingDialogDetector.trackActivityResumed(activity::class.simpleName)
    }

    override fun onActivityDestroyed(activity: Activity) {
        ratingDialogDetector.removeActivity(activity::class.simpleName)
        if (startedActivitiesCounter.getCount() == 0) {
            onAllActivitiesStopped()
        }
    }
}
