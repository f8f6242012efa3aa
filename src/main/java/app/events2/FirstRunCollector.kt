/*
 * Marks the run as first when no "installation_guid" string is stored in the app's private shared
 * preferences. The flag is written as a boolean under "isFirstRun" when the filter enables it, and
 * the collector only reads the preferences, never writes them.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class FirstRunCollector(
    private val config: DeviceInfoEvent,
    private val json: JSONObject,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (config.filterConfig.value.isEnabled("isFirstRun")) {
            val prefs = context.getSharedPreferences("forter_sdk_prefs", Context.MODE_PRIVATE)
            val guid = prefs.getString("installation_guid", null)
            json.put("isFirstRun", guid == null)
        }
    }
}
