/*
 * Suspending step that adds battery info under "bat" in the shared JSON object, but only when the
 * current filter snapshot lists that key among its enabled fields.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class BatteryInfoCollector(
    private val state: DeviceInfoEvent,
    private val json: JSONObject,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if ((state.filterConfig.value as ConfigSnapshot).enabledFields.contains("bat")) {
            json.put("bat", DeviceInfoReader.batteryInfo(context))
        }
    }
}
