/*
 * Turns each sticky battery broadcast into a percentage for every callback.
 */
package ai.belmetor.apm.util.powermanagement

import android.content.Context
import android.content.Intent
import android.os.BatteryManager

/**
 * Reports every battery level change, in percent, to the registered callbacks.
 */
class BatteryLevelChangeBroadcast(context: Context) : PowerBroadcast(context, Intent.ACTION_BATTERY_CHANGED) {
    override fun onChange(context: Context, intent: Intent, callback: PowerManagementCallback) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Skipped when an extra is missing or the scale is zero. Otherwise level 45 of scale 50
        // gives 90.
        if (level >= 0 && scale > 0) {
            callback.applyLimit(level * 100 / scale)
        }
    }
}
