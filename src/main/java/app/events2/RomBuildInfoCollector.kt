package app.events2

import org.json.JSONObject

private class RomBuildInfoCollector(
    private val provider: DeviceInfoEvent,
    private val json: JSONObject
) {
    fun collect() {
        val romBuildInfoFlag = provider.config.value.isEnabled("romBuildInfo")
        // The romBuildInfo key is written only when the config flag is enabled.
        if (romBuildInfoFlag) {
            json.put("romBuildInfo", DeviceInfoUtils.romBuildInfo())
        }
    }
}
