package app.events2

import android.content.Context
import org.json.JSONObject

class DrmEnginesCollector(
    private val state: ConfigHolder,
    private val json: JSONObject,
    private val context: Context
) {
    fun collect() {
        // The DRM engine list is added only when the snapshot names availableDrmEngines.
        if ((state.appState.value as ConfigSnapshot).fieldNames.contains("availableDrmEngines")) {
            json.put("availableDrmEngines", DrmEngineReader.availableEngines(context))
        }
    }
}
