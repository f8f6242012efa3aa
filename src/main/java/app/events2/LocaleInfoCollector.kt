/*
 * Puts the app locale into the shared JSON object, only when the filter config enables appLocale;
 * the scope argument goes unused.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class LocaleInfoCollector(
    val config: DeviceInfoEvent,
    val json: JSONObject,
    val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (config.filterConfig.value.isEnabled("appLocale")) {
            json.put("appLocale", DeviceInfoUtils.getAppLocale(context))
        }
    }
}
