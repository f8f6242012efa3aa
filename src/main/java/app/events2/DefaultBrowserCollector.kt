/*
 * Puts the default browser reported by DeviceInfoReader into the shared JSON under
 * "defaultBrowser", but only when the config's filter enables that key.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class DefaultBrowserCollector(
    private val config: DeviceInfoEvent,
    private val json: JSONObject
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (config.filterConfig.value.isEnabled("defaultBrowser")) {
            val browser = DeviceInfoReader.defaultBrowser()
            json.put("defaultBrowser", browser)
        }
    }
}
