/*
 * When the filter enables "deviceType", this puts null under that key; in org.json, putting null
 * removes any existing entry instead of adding one.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class DeviceTypeCollector(
    private val config: DeviceInfoEvent,
    private val json: JSONObject
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (config.filterConfig.value.isEnabled("deviceType")) {
            json.put("deviceType", null)
        }
    }
}
