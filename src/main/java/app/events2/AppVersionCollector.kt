package app.events2

import android.content.Context
import app.state.AppInfo
import org.json.JSONObject

class AppVersionCollector(
    private val config: DeviceInfoEvent,
    private val json: JSONObject,
    private val context: Context
) {
    suspend fun collect() {
        if (config.filterConfig.value.isEnabled("appVer")) {
            // The key is added only when the filter config enables appVer.
            json.put("appVer", AppInfo.instance.appVersion(context))
        }
    }
}
