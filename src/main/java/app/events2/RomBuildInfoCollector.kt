/*
 * Adds ROM build info from DeviceInfoUtils to the shared device-info JSON when the "romBuildInfo"
 * filter flag is enabled. When the flag is off, no key is written.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class RomBuildInfoCollector(
    private val provider: DeviceInfoEvent,
    private val json: JSONObject
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val romBuildInfoFlag = provider.filterConfig.value.isEnabled("romBuildInfo")
        if (romBuildInfoFlag) {
            json.put("romBuildInfo", DeviceInfoUtils.romBuildInfo())
        }
    }
}
