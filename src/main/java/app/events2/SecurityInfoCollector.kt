/*
 * Adds Build.VERSION.SECURITY_PATCH, the installed security patch level as a string, under
 * securityPatch when the filter enables that field.
 */
package app.events2

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class SecurityInfoCollector(private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.filterConfig.value.isEnabled("securityPatch")) {
            json.put("securityPatch", Build.VERSION.SECURITY_PATCH)
        }
    }
}
