package app.events2

import android.content.Context
import android.provider.Settings
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class DeviceBootCountCollector(private val context: Context, private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // How many times the device has booted; -1 when the setting is missing.
        if (owner.filterConfig.value.isEnabled("bootCount")) {
            json.put("bootCount", Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1))
        }
    }
}
