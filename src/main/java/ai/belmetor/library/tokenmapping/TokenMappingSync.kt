/*
 * A network job that fetches the mapped token and applies it to the given configurations. start
 * sends a GET to /mapped_token that carries a MappedTokenProvider, and the success callback reads
 * "token" from the JSON body and passes it to updateMappedToken. Only a stored change is
 * announced, through TokenMappingChangeHandler.
 */
package ai.belmetor.library.tokenmapping

import ai.belmetor.library.InstabugNetworkJob
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.util.BelmetorSDKLogger
import org.json.JSONObject

class TokenMappingSync(private val tokenMappingConfigs: TokenMappingConfigurations) : InstabugNetworkJob() {

    override fun start() {
        sendRequest()
    }

    private fun sendRequest() {
        TokenMappingServiceLocator.getNetworkManager().doRequest(
            "CORE",
            1,
            buildRequest(),
            callbacks,
        )
    }

    private val callbacks = object : Request.Callbacks<RequestResponse, Throwable> {
        override fun onSucceeded(requestResponse: RequestResponse?) {
            requestResponse
                ?.takeIf { it.responseBody != null }
                ?.let {
                    // JSONObject.isNull is true both for a JSON null and for a missing "token"
                    // key, so either case reaches updateMappedToken as null.
                    with(JSONObject(it.responseBody.toString())) {
                        when {
                            isNull("token") -> updateMappedToken(null)
                            else -> updateMappedToken(optString("token"))
                        }
                    }
                }
        }

        override fun onFailed(error: Throwable?) {
            // A null error is ignored without logging.
            error?.let {
                BelmetorSDKLogger.e("BELMETOR-Core", "Error while fetching mapped token", error)
            }
        }
    }

    /**
     * Stores and announces the token only if it is non-empty, differs from the stored one, and
     * mapping is enabled. For example, with mapping enabled and "a" stored, "b" replaces it, while
     * "a" or null leaves it untouched. With mapping disabled the stored token is cleared to ""
     * whatever arrives.
     */
    fun updateMappedToken(token: String?) {
        if (!token.isNullOrEmpty() &&
            tokenMappingConfigs.mappedAppToken != token &&
            tokenMappingConfigs.isTokenMappingEnabled
        ) {
            tokenMappingConfigs.mappedAppToken = token
            TokenMappingChangeHandler.onMappedTokenChanged()
            return
        }
        if (tokenMappingConfigs.isTokenMappingEnabled.not()) {
            tokenMappingConfigs.mappedAppToken = ""
        }
    }

    private fun buildRequest(): Request = Request.Builder()
        .endpoint("/mapped_token")
        .method("GET")
        .tokenProvider(MappedTokenProvider())
        .build()
}
