/*
 * Adds the device's secondary displays to the JSON under "secondaryDisplays", but only when the
 * event's filter config enables that key.
 */
package app.events2

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

suspend fun CoroutineScope.addSecondaryDisplays(
    context: Context,
    config: DeviceInfoEvent,
    json: JSONObject
) {
    if (config.filterConfig.value.isEnabled("secondaryDisplays")) {
        val displays = DeviceInfoUtils.getSecondaryDisplays(context)
        json.put("secondaryDisplays", displays)
    }
}
