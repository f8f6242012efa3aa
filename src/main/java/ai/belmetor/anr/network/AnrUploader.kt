package ai.belmetor.anr.network

import ai.belmetor.anr.cache.AnrCache
import ai.belmetor.anr.model.AnrIncident
import ai.belmetor.commons.logging.logError
import ai.belmetor.commons.logging.logVerbose
import ai.belmetor.commons.metadata.CrashMetadataFactory
import ai.belmetor.commons.metadata.CrashSentCallbackDispatcher
import ai.belmetor.commons.network.idOrNull
import ai.belmetor.commons.network.requestOnSameThread
import ai.belmetor.commons.network.sendAttachment
import ai.belmetor.commons.network.sendStateLogs
import ai.belmetor.crash.utils.CrashUtils
import ai.belmetor.library.Belmetor
import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.NetworkManager
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.networkv2.request.RequestParameter
import java.io.File
import org.json.JSONObject

/**
 * Uploads the cached ANRs one by one (POST /crashes/anr); each one the backend took keeps its token
 * and is told to the host's "crash sent" callback, then its state logs and attachments follow (a
 * sent attachment's file is deleted unless another incident still lists it), and it leaves the
 * cache. A failed step stays for the next run; one run goes at a time, so the next finds the cache
 * as the last one left it.
 */
internal class AnrUploader(private val networkManager: INetworkManager = NetworkManager()) {

    fun uploadAll() {
        val context = Belmetor.getApplicationContext() ?: return
        AnrCache.getAll().forEach { anr ->
            runCatching {
                if (anr.temporaryServerToken == null) {
                    anr.temporaryServerToken = upload(anr) ?: error("No id returned for ANR ${anr.incidentId}")
                    AnrCache.store(anr)
                    CrashSentCallbackDispatcher.onCrashSent(CrashMetadataFactory().fromAnr(anr))
                }
                networkManager.sendStateLogs(anr.temporaryServerToken, anr.state)
                anr.getAttachments().filter { File(it.localPath!!).exists() }.forEach {
                    networkManager.sendAttachment(anr.temporaryServerToken, it)
                    CrashUtils.deleteSentAttachment(context, it.localPath!!, anr.getSavingDirOnDisk(context))
                }
            }.onSuccess {
                AnrCache.delete(anr)
                logVerbose("ANR ${anr.incidentId} uploaded")
            }.onFailure { logError("Couldn't upload ANR ${anr.incidentId}", it) }
        }
    }

    private fun upload(anr: AnrIncident): String? {
        return networkManager.requestOnSameThread(
            REQUEST_TYPE_NORMAL,
            Request.Builder()
                .endpoint(ENDPOINT)
                .method("POST")
                .type(REQUEST_TYPE_NORMAL)
                .addParameter(RequestParameter("id", anr.incidentId))
                .addParameter(RequestParameter("type", anr.type.name))
                .addParameter(RequestParameter("title", JSONObject(anr.stackTrace ?: "{}")))
                .addParameter(RequestParameter("message", anr.message ?: ""))
                .addParameter(RequestParameter("threads_details", anr.threads ?: "[]"))
                .addParameter(RequestParameter("state", anr.state?.toJson() ?: "{}"))
                .addParameter(RequestParameter("version", anr.version))
                .build(),
        ).idOrNull()
    }

    companion object {
        private const val ENDPOINT = "/crashes/anr"
        private const val REQUEST_TYPE_NORMAL = 1

        @JvmStatic
        fun createThread(): Thread = Thread({ synchronized(this) { AnrUploader().uploadAll() } }, "Belmetor-ANR-uploader")
    }
}
