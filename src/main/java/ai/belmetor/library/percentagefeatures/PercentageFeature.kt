package ai.belmetor.library.percentagefeatures

import org.json.JSONObject

/**
 * A feature rolled out to a share of devices: the backend sends the share (beValue, 0 to 1) and the
 * device draws its own number once (sdkValue); the feature is on when the draw falls within the
 * share.
 */
class PercentageFeature {
    var sdkValue: Double = 0.0
    var beValue: Double = 0.0

    /**
     * A share of 0 is off for every device; before the device draws, a positive share counts as on.
     */
    fun isEnabled(): Boolean = beValue > 0.0 && sdkValue <= beValue

    fun toJson(): String =
        JSONObject()
            .put(KEY_SDK_VALUE, sdkValue)
            .put(KEY_BE_VALUE, beValue)
            .toString()

    fun fromJson(json: String) {
        JSONObject(json).let {
            sdkValue = it.optDouble(KEY_SDK_VALUE, 0.0)
            beValue = it.optDouble(KEY_BE_VALUE, 0.0)
        }
    }

    private companion object {
        const val KEY_SDK_VALUE = "sdk_value"
        const val KEY_BE_VALUE = "be_value"
    }
}
