/*
 * Adds the emulator check result under isSimulator to the shared JSON object when the filter
 * config enables that field.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class SimulatorInfoCollector(
    val config: DeviceInfoEvent,
    val json: JSONObject
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (config.filterConfig.value.isEnabled("isSimulator")) {
            json.put("isSimulator", EmulatorDetector.checkEmulator())
        }
    }
}
