package app.events2

import app.state.AppInfo
import org.json.JSONObject

private class TimeZoneCollector(
    private val provider: DeviceInfoEvent,
    private val json: JSONObject) {
    fun collect() {
        // The timeZoneName key is written only when the config enables it; otherwise it stays
        // absent.
        val timeZoneFlag = provider.config.value.isEnabled("timeZoneName")
        if (timeZoneFlag) {
            json.put("timeZoneName", AppInfo.instance.getTimeZoneName())
        }
    }
}
