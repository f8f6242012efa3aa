package app.events2

import android.content.Context
import org.json.JSONObject

class ManufacturerFeatureEnricher(
    private val context: Context,
    private val sessionInfo: DeviceInfoEvent,
    private val payload: JSONObject,
) {
    suspend operator fun invoke() {
        // When the key is disabled, the payload gets no hasManufacturerFeatures entry at all.
        if (sessionInfo.filterConfig.value.isEnabled("hasManufacturerFeatures")) {
            payload.put(
                "hasManufacturerFeatures",
                DeviceInfoUtils.hasManufacturerFeatures(context)
            )
        }
    }
}
