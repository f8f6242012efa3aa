package ai.belmetor.library.networkDiagnostics.configuration

import org.json.JSONObject

/**
 * Reads its settings from the backend's features response.
 */
internal fun interface ApiResponseHandler {
    fun handle(response: JSONObject)
}
