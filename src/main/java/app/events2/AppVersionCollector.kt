/*
 * Adds the app version from AppInfo to the shared JSON object under "appVer", but only when the
 * config's filter enables that key; otherwise the object is left untouched.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import app.state.AppInfo
import org.json.JSONObject

class AppVersionCollector(
    private val config: DeviceInfoEvent,
    private val json: JSONObject,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (config.filterConfig.value.isEnabled("appVer")) {
            json.put("appVer", AppInfo.instance.appVersion(context))
        }
    }
}
