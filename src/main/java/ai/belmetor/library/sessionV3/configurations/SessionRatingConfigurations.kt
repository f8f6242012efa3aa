/*
 * Holds the rating dialog detection settings, persisted through core preferences with defaults
 * false, false and 10000, and overwrites all three from a server response.
 */
package ai.belmetor.library.sessionV3.configurations

import ai.belmetor.library.internal.sharedpreferences.corePref
import ai.belmetor.library.util.BelmetorSDKLogger
import org.json.JSONObject

internal object SessionRatingConfigurations : RatingConfigurations {

    /**
     * enable rating dialogue detection for play store.
     */
    override var isEnabled: Boolean by corePref(
        "rating_dialog_detection",
        false
    )

    /**
     * enable rating dialogue for custom google play rating api.
     */
    override var isCustomStoreRateApiEnabled: Boolean by corePref(
        "custom_store_rate_api_enabled",
        false
    )
        /**
         * The setter is private, so only updateFromResponse in this object can change the value.
         */
        private set

    /**
     * allowed interval before redirection, 10000 by default.
     */
    override var allowedIntervalBeforeRedirection: Long by corePref(
        "allowed_interval_before_redirection",
        10000L
    )

    fun updateFromResponse(responseJson: JSONObject) {
        runCatching {
            // optBoolean yields false when the key is missing, so a response without it turns
            // detection off.
            isEnabled = responseJson.optBoolean("rating_dialog_detection")
            // The response key differs from the stored preference key.
            isCustomStoreRateApiEnabled = responseJson.optBoolean("custom_store_rating_api")
            // A missing or non-numeric value falls back to 10000.
            allowedIntervalBeforeRedirection =
                responseJson.optLong(
                    "csr_interval_before_redirection",
                    10000L
                )
        }.onFailure {
            // Parse failures are only logged; any field assigned before the failure keeps its new
            // value.
            BelmetorSDKLogger.e("BELMETOR-Core", "Error occurred while parsing rating_dialog_detection: ${it.message}")
        }
    }
}
