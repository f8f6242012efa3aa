/*
 * Adds the install id from DeviceUidResolver to the device-info JSON, but only when the owner's
 * filter configuration enables the installationId field.
 */
package app.events2

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class InstallationIdCollector(private val context: Context, private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.filterConfig.value.isEnabled("installationId")) {
            json.put("installationId", DeviceUidResolver.installationId(context))
        }
    }
}
