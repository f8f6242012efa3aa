package ai.belmetor.crash.network

import ai.belmetor.crash.models.CrashModel
import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.NetworkManager
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.networkv2.request.RequestParameter
import org.json.JSONObject

/**
 * The crash endpoint of the backend: POST /crashes with the report, answered with the crash's
 * temporary server token ("id").
 */
internal class CrashNetworkManager(private val networkManager: INetworkManager = NetworkManager()) {

    /**
     * Sends [crash] on the calling thread; returns the server token, null when the backend gave none.
     */
    @Throws(Throwable::class)
    fun reportCrash(crash: CrashModel): String? {
        var result: Result<RequestResponse>? = null
        networkManager.doRequestOnSameThread(
            REQUEST_TYPE_NORMAL,
            crashRequest(crash),
            object : Request.Callbacks<RequestResponse, Throwable> {
                override fun onSucceeded(response: RequestResponse) {
                    result = Result.success(response)
                }

                override fun onFailed(error: Throwable) {
                    result = Result.failure(error)
                }
            },
        )
        val response = checkNotNull(result).getOrThrow()
        return runCatching { JSONObject(response.responseBody.toString()).optString("id", "") }
            .getOrNull()?.takeIf { it.isNotEmpty() }
    }

    private fun crashRequest(crash: CrashModel): Request = Request.Builder()
        .endpoint(ENDPOINT)
        .method("POST")
        .type(REQUEST_TYPE_NORMAL)
        .addParameter(RequestParameter("id", crash.id))
        .addParameter(RequestParameter("type", crash.type.name))
        .addParameter(RequestParameter("title", crash.crashMessage?.let { JSONObject(it) } ?: JSONObject()))
        .addParameter(RequestParameter("threads_details", crash.threads ?: "[]"))
        .addParameter(RequestParameter("state", crash.state?.toJson() ?: "{}"))
        .build()

    companion object {
        private const val ENDPOINT = "/crashes"
        private const val REQUEST_TYPE_NORMAL = 1

        private val sharedInstance by lazy { CrashNetworkManager() }

        @JvmStatic
        fun getInstance(): CrashNetworkManager = sharedInstance
    }
}
