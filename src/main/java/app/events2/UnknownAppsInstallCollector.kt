/*
 * Records whether installs of unknown apps are allowed, as DeviceInfoUtils reports for this
 * context. The value goes under "canInstallUnknownApps" in the shared JSON, and a disabled flag
 * leaves the key out.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class UnknownAppsInstallCollector(
    private val provider: DeviceInfoEvent,
    private val json: JSONObject,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val unknownAppsInstallFlag = provider.filterConfig.value.isEnabled("canInstallUnknownApps")
        if (unknownAppsInstallFlag) {
            json.put("canInstallUnknownApps", DeviceInfoUtils.canInstallUnknownApps(context))
        }
    }
}
