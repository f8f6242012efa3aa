package app.events2

import android.content.Context
import org.json.JSONObject

private class UnknownAppsInstallCollector(
    private val provider: DeviceInfoEvent,
    private val json: JSONObject,
    private val context: Context
) {
    fun collect() {
        val unknownAppsInstallFlag = provider.config.value.isEnabled("canInstallUnknownApps")
        // The canInstallUnknownApps key is added only when the config flag enables it; otherwise
        // the JSON lacks it.
        if (unknownAppsInstallFlag) {
            json.put("canInstallUnknownApps", DeviceInfoUtils.canInstallUnknownApps(context))
        }
    }
}
