package app.events2

import android.content.Context
import app.state.DeviceUidProvider
import org.json.JSONObject

class DeviceUidCollector2(
    private val collector: DeviceInfoEvent,
    private val target: JSONObject,
    private val context: Context
) {

    suspend operator fun invoke() {
        // Added only when the field filter enables deviceAppUID; the id depends on the app key.
        if (collector.filterConfig.value.isEnabled("deviceAppUID")) {
            target.put(
                "deviceAppUID",
                DeviceUidProvider.getDeviceAppUid(context, CoroutineScopes.appKey)
            )
        }
    }

}
