/*
 * Reads battery, power-save, orientation and refresh rate from system services on each call and
 * keeps no state. Each read falls back to -1, null, "undefined" or 60 Hz when a service or value
 * is missing.
 */
package ai.belmetor.apm.util.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.BatteryManager
import android.os.PowerManager
import android.view.Display

class DeviceStateProviderImpl : DeviceStateProvider2 {

    override fun getBatteryLevel(context: Context): Int = runCatching {
        // A null receiver reads the sticky battery broadcast without registering anything.
        val battery: Intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return -1
        val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Scales to percent with integer division, so level 37 of scale 50 gives 74. A missing
        // extra or zero scale gives -1, and so does any exception.
        if (level < 0 || scale <= 0) -1 else level * 100 / scale
    }.getOrDefault(-1)

    override fun isPowerSaveModeEnabled(context: Context): Boolean? =
        (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode

    override fun getScreenOrientation(activity: Activity?): String =
        when (activity?.resources?.configuration?.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> "undefined"
        }

    override fun getRefreshRate(context: Context): Int {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        // The float rate is truncated, so 59.94 Hz reports 59. Without a display manager or
        // default display the result is 60.
        return displayManager?.getDisplay(Display.DEFAULT_DISPLAY)?.refreshRate?.toInt() ?: DEFAULT_REFRESH_RATE
    }

    private companion object {
        const val DEFAULT_REFRESH_RATE = 60
    }
}
