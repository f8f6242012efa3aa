/*
 * Adds the local time formatted by AppInfo to the shared JSON under "userFormatLocalTime", only
 * when the filter enables that key.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import app.state.AppInfo
import org.json.JSONObject

class LocalTimeCollector(
    private val config: DeviceInfoEvent,
    private val json: JSONObject
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (config.filterConfig.value.isEnabled("userFormatLocalTime")) {
            json.put("userFormatLocalTime", AppInfo.instance.formatLocalTime())
        }
    }
}
