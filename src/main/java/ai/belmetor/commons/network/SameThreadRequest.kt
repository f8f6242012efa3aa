package ai.belmetor.commons.network

import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.request.Request
import org.json.JSONObject

/**
 * Sends [request] on the calling thread and returns the backend's answer; a failed request throws its error.
 */
internal fun INetworkManager.requestOnSameThread(type: Int, request: Request): RequestResponse {
    var result: Result<RequestResponse>? = null
    doRequestOnSameThread(
        type,
        request,
        object : Request.Callbacks<RequestResponse, Throwable> {
            override fun onSucceeded(response: RequestResponse) {
                result = Result.success(response)
            }

            override fun onFailed(error: Throwable) {
                result = Result.failure(error)
            }
        },
    )
    return checkNotNull(result).getOrThrow()
}

/** The non-empty "id" of the answer's JSON body, or null. */
internal fun RequestResponse.idOrNull(): String? =
    runCatching { JSONObject(responseBody.toString()).optString("id", "") }.getOrNull()?.takeIf { it.isNotEmpty() }
