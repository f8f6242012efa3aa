/*
 * Adds a deviceSettings object to the target JSON when the running configuration defines a
 * deviceSettings feature, letting DeviceSettingsReader fill it from that feature's settings array.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import app.state.isNullOrEmpty
import org.json.JSONArray
import org.json.JSONObject

class DeviceSettingsAppender(private val context: Context, private val target: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Null here means no deviceSettings feature exists, so no key is written; an empty
        // settings array or a missing content resolver still writes an empty object.
        var deviceConfig: JSONObject? = JSONObject()
        try {
            val configMap = FeatureConfigs.pairs("deviceSettings")
            if (configMap == null) {
                deviceConfig = null
            } else {
                val deviceSettings = configMap.findValue("settings", JSONArray::class.java)
                if (!deviceSettings.isNullOrEmpty()) {
                    val contentResolver = context.contentResolver
                    if (contentResolver != null) {
                        DeviceSettingsReader.read(contentResolver, deviceSettings, deviceConfig)
                    }
                }
            }
        } catch (ignored: Throwable) {
            // Whatever was collected before the failure is still reported
        }

        deviceConfig?.let {
            target.put("deviceSettings", it)
        }
    }
}
