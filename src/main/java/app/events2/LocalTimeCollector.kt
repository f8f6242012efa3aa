package app.events2

import app.state.AppInfo
import org.json.JSONObject

class LocalTimeCollector(
    private val config: DeviceInfoEvent,
    private val json: JSONObject
) {
    suspend fun collect() {
        if (config.filterConfig.value.isEnabled("userFormatLocalTime")) {
            // The key is added only when the filter config enables userFormatLocalTime.
            json.put("userFormatLocalTime", AppInfo.instance.formatLocalTime())
        }
    }
}
