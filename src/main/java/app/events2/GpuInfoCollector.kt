package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class GpuInfoCollector(private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The EGL driver the system loads, else the board platform; left out when neither is set.
        if (owner.filterConfig.value.isEnabled("gpuInfo")) {
            json.put("gpuInfo", PropertyReader.getString("ro.hardware.egl", PropertyReader.getString("ro.board.platform", null)))
        }
    }
}
