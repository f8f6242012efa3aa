package ai.belmetor.apm.configuration

import org.json.JSONObject

/**
 * Reads the APM part out of a features response.
 */
interface ConfigurationBuilder {
    /**
     * @return the "apm" object, or null when the response has none or isn't valid JSON
     */
    fun build(featuresResponse: String?): JSONObject?
}
