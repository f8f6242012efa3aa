/*
 * Registers a receiver on the application for screen-off broadcasts and runs the given task on
 * each one until monitoring stops; both methods lock the instance and share the single stored
 * receiver.
 */
package ai.belmetor.library.tracking

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Listens for ACTION_SCREEN_OFF while monitoring; starting again replaces the task.
 */
class ScreenOffEventMonitor(private val application: Application) : ScreenOffMonitor {
    private var receiver: BroadcastReceiver? = null

    @Synchronized
    override fun startMonitoring(task: ScreenOffTask) {
        // Drops any earlier receiver first, so a second start replaces the task rather than
        // running both.
        stopMonitoring()
        val screenOffReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == Intent.ACTION_SCREEN_OFF) task.onScreenOff()
            }
        }
        application.registerReceiver(screenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
        receiver = screenOffReceiver
    }

    @Synchronized
    override fun stopMonitoring() {
        receiver?.let { runCatching { application.unregisterReceiver(it) } }
        receiver = null
    }
}
