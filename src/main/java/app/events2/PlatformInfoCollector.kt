package app.events2

import org.json.JSONObject

class PlatformInfoCollector(
    private val state: ConfigHolder, private val json: JSONObject
) {
    fun collect() {
        // Platform is always reported as Android when the snapshot enables it.
        if ((state.appState.value as ConfigSnapshot).isEnabled("platform")) json.put(
            "platform", "Android"
        )
    }
}
