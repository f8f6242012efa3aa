/*
 * Adds the UI mode to the shared JSON object when the filter config lists uiMode among its enabled
 * fields.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class UiModeCollector(
    val config: DeviceInfoEvent,
    val context: Context,
    val json: JSONObject
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if ("uiMode" in config.filterConfig.value.enabledFields) {
            val value = DeviceInfoUtils.getUiMode(context)
            // A null UI mode leaves the key absent.
            if (value != null) {
                json.put("uiMode", value)
            }
        }
    }
}
