/*
 * Records under "hasManufacturerFeatures" the value that DeviceInfoUtils.hasManufacturerFeatures
 * returns for the context, but only when the session's filter config enables that field; otherwise
 * the payload is left untouched.
 */
package app.events2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import org.json.JSONObject

class ManufacturerFeatureEnricher(
    private val context: Context,
    private val sessionInfo: DeviceInfoEvent,
    private val payload: JSONObject,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (sessionInfo.filterConfig.value.isEnabled("hasManufacturerFeatures")) {
            payload.put(
                "hasManufacturerFeatures",
                DeviceInfoUtils.hasManufacturerFeatures(context)
            )
        }
    }
}
