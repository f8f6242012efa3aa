package ai.belmetor.library.internal.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * This interface represents an extension of [Application.ActivityLifecycleCallbacks] that provides a
 * set of predefined methods that are not mandatory for the implementation classes to override.
 */
interface ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {

    /**
     * Empty defaults for started, paused, stopped and save-state callbacks; implementers must
     * still override created, resumed and destroyed.
     */
    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
