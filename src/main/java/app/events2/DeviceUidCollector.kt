/*
 * Suspending step that gets the device UID from DeviceIds, with DeviceIdProvider passed as its
 * source, and writes it under "deviceUID" in the shared JSON object.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import app.device.DeviceIdProvider
import app.state.DeviceIds
import org.json.JSONObject

class DeviceUidCollector(
    private val state: DeviceInfoEvent,
    private val json: JSONObject,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The field is written only when the current filter snapshot reports "deviceUID" as
        // enabled.
        if ((state.filterConfig.value as ConfigSnapshot).isEnabled("deviceUID")) {
            json.put("deviceUID", DeviceIds.deviceUid(context, DeviceIdProvider))
        }
    }
}
