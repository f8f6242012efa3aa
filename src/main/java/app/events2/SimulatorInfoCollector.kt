package app.events2

import org.json.JSONObject

class SimulatorInfoCollector(
    val config: DeviceInfoEvent,
    val json: JSONObject
) {

    /**
     * Writes isSimulator only when that field is enabled; otherwise json is unchanged.
     */
    suspend fun collect() {
        if (config.filterConfig.value.isEnabled("isSimulator")) {
            json.put("isSimulator", SimulatorDetector.check())
        }
    }
}
