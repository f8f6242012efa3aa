/*
 * Tells every callback the power-save mode whenever it switches.
 */
package ai.belmetor.apm.util.powermanagement

import android.content.Context
import android.content.Intent
import android.os.PowerManager

/**
 * Reports power-save mode switching on or off to the registered callbacks.
 */
class PowerSaveModeBroadcast(context: Context) :
    PowerBroadcast(context, PowerManager.ACTION_POWER_SAVE_MODE_CHANGED) {
    override fun onChange(context: Context, intent: Intent, callback: PowerManagementCallback) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return
        // The mode is read from the power manager, not from the intent. The callback is skipped
        // when that service is unavailable.
        callback.onLowPowerModeChanged(powerManager.isPowerSaveMode)
    }
}
