/*
 * Turns a features response string into its APM settings object. An empty string skips parsing,
 * and only JSONException is caught and logged.
 */
package ai.belmetor.apm.configuration

import ai.belmetor.apm.logger.APMLogger
import org.json.JSONException
import org.json.JSONObject

class ConfigurationBuilderImpl : ConfigurationBuilder {
    override fun build(featuresResponse: String?): JSONObject? {
        if (featuresResponse.isNullOrEmpty()) return null
        return try {
            // optJSONObject also returns null when "apm" holds a value that isn't an object, such
            // as a string.
            JSONObject(featuresResponse).optJSONObject(APM_KEY)
        } catch (e: JSONException) {
            APMLogger.logSDKWarning("error in parsing APM configuration")
            null
        }
    }

    private companion object {
        const val APM_KEY = "apm"
    }
}
