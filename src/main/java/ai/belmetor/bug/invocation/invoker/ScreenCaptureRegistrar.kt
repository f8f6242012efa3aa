package ai.belmetor.bug.invocation.invoker

import android.app.Activity

/**
 * Registers the screen-capture callback with each activity the user sees.
 */
internal interface ScreenCaptureRegistrar {
    fun registerCallback(activity: Activity)

    fun unregisterCallback(activity: Activity)
}
