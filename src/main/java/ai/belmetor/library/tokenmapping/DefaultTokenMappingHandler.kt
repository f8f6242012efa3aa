package ai.belmetor.library.tokenmapping

import org.json.JSONObject

/**
 * Stores whether token mapping is on ("token_mapping", off when missing) and, when it is, fetches
 * the mapped token; when it goes off the stored mapped token is dropped.
 */
class DefaultTokenMappingHandler : TokenMappingHandler {
    override fun handle(featuresResponse: JSONObject) {
        val configs = TokenMappingServiceLocator.getTokenMappingConfigs()
        val enabled = featuresResponse.optBoolean("token_mapping", false)
        val wasEnabled = configs.isTokenMappingEnabled
        configs.isTokenMappingEnabled = enabled
        when {
            enabled -> TokenMappingServiceLocator.getTokenMappingSync().start()
            wasEnabled -> {
                configs.mappedAppToken = ""
                TokenMappingChangeHandler.onMappedTokenChanged()
            }
        }
    }
}
