package ai.belmetor.apm.util.powermanagement

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Listens to one system broadcast while at least one callback is registered: the receiver is
 * registered with the first callback and unregistered with the last.
 */
abstract class PowerBroadcast(context: Context, private val action: String) : BroadcastReceiver() {
    private val context: Context = context.applicationContext ?: context
    private val callbacks = CopyOnWriteArraySet<PowerManagementCallback>()

    @Synchronized
    fun register(callback: PowerManagementCallback) {
        if (callbacks.add(callback) && callbacks.size == 1) {
            context.registerReceiver(this, IntentFilter(action))
        }
    }

    @Synchronized
    fun unregister(callback: PowerManagementCallback) {
        if (callbacks.remove(callback) && callbacks.isEmpty()) {
            runCatching { context.unregisterReceiver(this) }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        callbacks.forEach { onChange(context, intent, it) }
    }

    protected abstract fun onChange(context: Context, intent: Intent, callback: PowerManagementCallback)
}
