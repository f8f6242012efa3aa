package app.events2

import android.content.Context
import app.state.DeviceIds
import org.json.JSONObject

class DeviceUidCollector(
    private val state: DeviceInfoEvent,
    private val json: JSONObject,
    private val context: Context
) {
    fun collect() {
        // Added only when the snapshot enables deviceUID; uses the shared uid settings.
        if ((state.filterConfig.value as ConfigSnapshot).isEnabled("deviceUID")) {
            json.put("deviceUID", DeviceIds.deviceUid(context, SdkGlobals.uidSettings))
        }
    }
}
