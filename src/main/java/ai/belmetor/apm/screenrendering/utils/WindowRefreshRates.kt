/*
 * Reads the refresh rate of the display a window is shown on, choosing how to reach that display
 * by the running Android version.
 */
package ai.belmetor.apm.screenrendering.utils

import android.os.Build
import android.view.Window

object WindowRefreshRates {

    // Falls back to 60 Hz when no valid refresh rate can be read
    fun getRefreshRate(window: Window): Float {
        // From Android R the display comes from the window's own context; older versions use the
        // window manager's default display.
        val refreshRate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val refreshRate = window.context.display.refreshRate
            if (refreshRate > 0) {
                refreshRate
            } else {
                60f
            }
        } else {
            val windowManager = window.windowManager
            val display = windowManager.defaultDisplay
            @Suppress("DEPRECATION")
            display?.refreshRate ?: 60f
        }
        return refreshRate
    }
}
