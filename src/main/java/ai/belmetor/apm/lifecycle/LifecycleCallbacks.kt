package ai.belmetor.apm.lifecycle

import android.app.Application

/**
 * The activity callbacks that time app launches.
 */
interface LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /** Ends the launch awaiting the app's end call, if any. */
    fun endAppLaunch()
}
