package ai.belmetor.apm.util.device

import android.app.Activity
import android.content.Context

/**
 * The device state recorded with a trace.
 */
interface DeviceStateProvider2 {
    /** Battery level in percent, or -1 when unknown. */
    fun getBatteryLevel(context: Context): Int

    /** Null when the power manager can't tell. */
    fun isPowerSaveModeEnabled(context: Context): Boolean?

    /** "portrait", "landscape" or "undefined". */
    fun getScreenOrientation(activity: Activity?): String

    /** The default display's refresh rate in Hz. */
    fun getRefreshRate(context: Context): Int
}
