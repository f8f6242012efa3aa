package ai.belmetor.bug.proactivereporting.configs

import org.json.JSONObject

/**
 * Applies the proactive-reporting part of the features response.
 */
internal interface ProactiveReportingConfigHandler {
    fun handle(jsonObject: JSONObject?)
}
