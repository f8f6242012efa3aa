/*
 * When the owner's filter enables "cpuCount", writes the number of processors the runtime reports
 * into the shared JSON.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class CpuCountCollector(private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.filterConfig.value.isEnabled("cpuCount")) {
            // The count can change while the app runs, so this records the value at the time of
            // the call.
            json.put("cpuCount", Runtime.getRuntime().availableProcessors())
        }
    }
}
