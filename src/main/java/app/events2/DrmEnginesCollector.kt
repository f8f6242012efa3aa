package app.events2

import android.content.Context
import org.json.JSONObject

class DrmEnginesCollector(
    private val state: DeviceInfoEvent,
    private val json: JSONObject,
    private val context: Context
) {
    fun collect() {
        // The DRM engine list is added only when the snapshot names availableDrmEngines.
        if ((state.filterConfig.value as ConfigSnapshot).enabledFields.contains("availableDrmEngines")) {
            json.put("availableDrmEngines", DrmEngineReader.availableEngines(context))
        }
    }
}
