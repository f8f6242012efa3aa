package app.events2

import android.content.Context
import org.json.JSONObject

class LocaleInfoCollector(
    val config: DeviceInfoEvent,
    val json: JSONObject,
    val context: Context
) {

    /**
     * Writes appLocale only when that field is enabled; otherwise json is unchanged.
     */
    suspend fun collect() {
        if (config.filterConfig.value.isEnabled("appLocale")) {
            json.put("appLocale", DeviceInfoUtils.getAppLocale(context))
        }
    }
}
