package ai.belmetor.crash.network

import ai.belmetor.commons.network.idOrNull
import ai.belmetor.commons.network.requestOnSameThread
import ai.belmetor.commons.network.sendAttachment
import ai.belmetor.commons.network.sendStateLogs
import ai.belmetor.crash.models.CrashModel
import ai.belmetor.library.model.Attachment
import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.NetworkManager
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.networkv2.request.RequestParameter
import org.json.JSONObject

/**
 * The crash endpoints of the backend: POST /crashes with the report, answered with the crash's
 * temporary server token ("id"); then the crash's state logs and attachments, sent to that token.
 */
internal class CrashNetworkManager(private val networkManager: INetworkManager = NetworkManager()) {

    /**
     * Sends [crash] on the calling thread; returns the server token, null when the backend gave none.
     */
    @Throws(Throwable::class)
    fun reportCrash(crash: CrashModel): String? {
        return networkManager.requestOnSameThread(REQUEST_TYPE_NORMAL, crashRequest(crash)).idOrNull()
    }

    /** Sends the state logs of [crash], which the backend took, on the calling thread. */
    @Throws(Throwable::class)
    fun uploadLogs(crash: CrashModel) = networkManager.sendStateLogs(crash.temporaryServerToken!!, crash.state)

    /** Sends [attachment] of [crash], which the backend took, on the calling thread. */
    @Throws(Throwable::class)
    fun uploadAttachment(crash: CrashModel, attachment: Attachment) =
        networkManager.sendAttachment(crash.temporaryServerToken!!, attachment)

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
