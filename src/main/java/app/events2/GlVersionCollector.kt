/*
 * Adds the GL version from DeviceInfoUtils to the shared device-info JSON, but only when the
 * "glVersion" filter flag is enabled; otherwise the key is left out.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class GlVersionCollector(
    private val provider: DeviceInfoEvent,
    private val json: JSONObject,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val glVersionFlag = provider.filterConfig.value.isEnabled("glVersion")
        if(glVersionFlag) {
            json.put("glVersion", DeviceInfoUtils.glVersion(context))
        }
    }
}
