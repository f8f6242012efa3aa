/*
 * Suspending step that writes the constant "Android" under "platform" in the shared JSON object,
 * only when the filter snapshot enables that field.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class PlatformInfoCollector(
    private val state: DeviceInfoEvent, private val json: JSONObject
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if ((state.filterConfig.value as ConfigSnapshot).isEnabled("platform")) json.put(
            "platform", "Android"
        )
    }
}
