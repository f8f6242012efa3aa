package app.events2

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class DeviceUptimeCollector(private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Milliseconds since boot, deep sleep included, stored as a string.
        if (owner.filterConfig.value.isEnabled("deviceUptime")) {
            json.put("deviceUptime", SystemClock.elapsedRealtime().toString())
        }
    }
}
