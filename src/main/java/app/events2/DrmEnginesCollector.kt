/*
 * Suspending step that writes the available DRM engines under "availableDrmEngines" in the shared
 * JSON object when the filter snapshot's enabled fields contain that key.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class DrmEnginesCollector(
    private val state: DeviceInfoEvent,
    private val json: JSONObject,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // JSONObject.put replaces any earlier value stored under the same key.
        if ((state.filterConfig.value as ConfigSnapshot).enabledFields.contains("availableDrmEngines")) {
            json.put("availableDrmEngines", DrmEngineReader.availableEngines(context))
        }
    }
}
