package app.events2

import org.json.JSONObject

class PlatformInfoCollector(
    private val state: DeviceInfoEvent, private val json: JSONObject
) {
    fun collect() {
        // Platform is always reported as Android when the snapshot enables it.
        if ((state.filterConfig.value as ConfigSnapshot).isEnabled("platform")) json.put(
            "platform", "Android"
        )
    }
}
