/*
 * Wraps an activity window's callback in a WindowCallbackWrapper at most once and records the
 * activity's hashCode. Uninstall restores the wrapped delegate, but only for recorded activities.
 */
package ai.belmetor.library.tracking

import android.app.Activity
import android.view.Window

/**
 * Install and uninstall the [WindowCallbackWrapper] on the activities window
 */
internal object WindowCallbackInstaller {
    /**
     * Holds the hashCodes of activities that have wrappers installed; an entry stays until
     * uninstall is called for that activity.
     */
    private val installedActivities = ArrayList<Int>()

    @JvmStatic
    fun install(activity: Activity) {
        val currentWindowCallback = activity.window?.callback ?: return
        // wrapped twice? skip
        val callback =
            currentWindowCallback.takeIf { cb -> cb !is WindowCallbackWrapper } ?: return
        // already processed? skip
        val filteredCallback = callback.takeIf { !installedActivities.contains(activity.hashCode()) }
        if (filteredCallback != null) {
            activity.window?.callback = WindowCallbackWrapper(filteredCallback)
            installedActivities.add(activity.hashCode())
        }
    }

    @JvmStatic
    fun uninstall(activity: Activity) {
        if (installedActivities.contains(activity.hashCode())) {
            installedActivities.remove(activity.hashCode())
            // The record is dropped even when the current callback is no longer the wrapper, and
            // in that case nothing is restored.
            val callback = activity.window?.callback as? WindowCallbackWrapper ?: return
            activity.window?.callback = callback.delegate
        }
    }
}
