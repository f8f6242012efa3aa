/*
 * Adds the value from FirstBootReader under "deviceFirstBoot" to the shared device info JSON, but
 * only when the filter config enables that key.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class DeviceFirstBootCollector(private val store: DeviceInfoEvent, private val deviceInfo: JSONObject) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (store.filterConfig.value.isEnabled("deviceFirstBoot")) {
            deviceInfo.put("deviceFirstBoot", FirstBootReader.read())
        }
    }
}
