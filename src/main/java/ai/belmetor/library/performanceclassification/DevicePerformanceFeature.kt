package ai.belmetor.library.performanceclassification

import org.json.JSONException
import org.json.JSONObject

/**
 * Classifies the device and keeps its class and trimming percentage up to date.
 */
interface DevicePerformanceFeature {
    fun checkDevicePerformance()

    @Throws(JSONException::class)
    fun applyFeaturesResponse(featuresResponse: JSONObject)
}
