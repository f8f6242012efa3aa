/*
 * Writes AppInfo.sdkVersion() into the payload as "sdkVer" only when the session's filter config
 * enables that field; the scope goes unused.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import app.state.AppInfo
import org.json.JSONObject

class SdkVersionEnricher(
    private val sessionInfo: DeviceInfoEvent,
    private val payload: JSONObject,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (sessionInfo.filterConfig.value.isEnabled("sdkVer")) {
            payload.put("sdkVer", AppInfo.sdkVersion())
        }
    }
}
