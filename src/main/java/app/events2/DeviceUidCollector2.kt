package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import app.state.DeviceUidProvider
import org.json.JSONObject

class DeviceUidCollector2(
    private val collector: DeviceInfoEvent,
    private val target: JSONObject,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Added only when the field filter enables deviceAppUID; the id depends on the app key.
        if (collector.filterConfig.value.isEnabled("deviceAppUID")) {
            target.put(
                "deviceAppUID",
                DeviceUidProvider.getDeviceAppUid(context, CoroutineScopes.appKey)
            )
        }
    }

}
