package ai.belmetor.early_crash.network

import ai.belmetor.commons.network.requestOnSameThread
import ai.belmetor.early_crash.caching.CacheHandler
import ai.belmetor.early_crash.threading.EarlyCrashExecutors
import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.networkv2.request.RequestParameter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import org.json.JSONObject

/**
 * Sends an early crash to the crash endpoint (POST /crashes), each key of its JSON a parameter.
 * Once the backend took it, the returned runnable drops the crash's cached copy.
 */
internal class CrashUploader(
    private val networkManager: INetworkManager,
    private val cacheHandler: CacheHandler,
) {
    /**
     * @param cacheExecMode where the cached copy is dropped; on the calling thread when null
     * @return a future that fails when the backend refused the crash
     */
    fun upload(
        crashId: String,
        data: JSONObject,
        executor: ExecutorService,
        cacheExecMode: EarlyCrashExecutors?,
    ): Future<out Runnable> = executor.submit<Runnable> {
        networkManager.requestOnSameThread(REQUEST_TYPE_NORMAL, request(crashId, data))
        Runnable { cacheHandler.deleteCrash(crashId, cacheExecMode ?: EarlyCrashExecutors.Sync) }
    }

    private fun request(crashId: String, data: JSONObject): Request = Request.Builder()
        .endpoint(ENDPOINT)
        .method("POST")
        .type(REQUEST_TYPE_NORMAL)
        .addParameter(RequestParameter("id", crashId))
        .apply { data.keys().forEach { key -> addParameter(RequestParameter(key, data.get(key))) } }
        .build()

    private companion object {
        const val ENDPOINT = "/crashes"
        const val REQUEST_TYPE_NORMAL = 1
    }
}
