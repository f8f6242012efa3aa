/*
 * Adds the device name from DeviceInfoUtils to the shared payload under "deviceName", only when
 * the session's filter config enables that field; the scope argument goes unused.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class DeviceNameEnricher(
    private val context: Context,
    private val sessionInfo: DeviceInfoEvent,
    private val payload: JSONObject,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (sessionInfo.filterConfig.value.isEnabled("deviceName")) {
            val deviceName = DeviceInfoUtils.deviceName(context)
            payload.put("deviceName", deviceName)
        }
    }
}
