package app.events2

import android.content.Context
import org.json.JSONObject

private class GlVersionCollector(
    private val provider: DeviceInfoEvent,
    private val json: JSONObject,
    private val context: Context,
) {
    fun collect() {
        // The glVersion key is added only when enabled in config; otherwise the JSON lacks it.
        val glVersionFlag = provider.config.value.isEnabled("glVersion")
        if(glVersionFlag) {
            json.put("glVersion", DeviceInfoUtils.glVersion(context))
        }
    }
}
