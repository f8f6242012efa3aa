/*
 * Writes the time zone name from AppInfo under "timeZoneName" in the shared device-info JSON, but
 * only when the "timeZoneName" filter flag is enabled.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import app.state.AppInfo
import org.json.JSONObject

class TimeZoneCollector(
    private val provider: DeviceInfoEvent,
    private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val timeZoneFlag = provider.filterConfig.value.isEnabled("timeZoneName")
        if (timeZoneFlag) {
            json.put("timeZoneName", AppInfo.instance.getTimeZoneName())
        }
    }
}
