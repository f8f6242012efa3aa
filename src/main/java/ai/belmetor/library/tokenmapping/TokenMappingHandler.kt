package ai.belmetor.library.tokenmapping

import org.json.JSONObject

/**
 * Takes token mapping's settings from the features response.
 */
interface TokenMappingHandler {
    fun handle(featuresResponse: JSONObject)
}
