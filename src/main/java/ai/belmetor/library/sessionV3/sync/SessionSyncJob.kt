package ai.belmetor.library.sessionV3.sync

import ai.belmetor.library.InstabugNetworkJob
import ai.belmetor.library.core.eventbus.V3SessionSyncResultEventBus
import ai.belmetor.library.core.plugin.PluginRegistry
import ai.belmetor.library.model.v3Session.IBGSession
import ai.belmetor.library.model.v3Session.SessionBatch
import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.request.Request
import ai.belmetor.library.networkv2.request.RequestParameter
import ai.belmetor.library.sessionV3.cache.SessionCache
import ai.belmetor.library.sessionV3.di.SessionDependencies
import ai.belmetor.library.sessionV3.model.SessionIdsModel
import ai.belmetor.library.util.BelmetorSDKLogger
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the sessions ready for sync to the backend in batches; the keys all sessions of a batch
 * share go once, at the batch's top level. Each session carries the features flags that were on
 * during it ("ff") and the data the features keep of it (crash links "cd"...). A sent batch leaves
 * the cache, the features drop its data, and the sync result bus tells which of its sessions have
 * a replay to upload.
 */
internal class SessionSyncJob(
    private val cache: SessionCache,
    private val networkManager: () -> INetworkManager,
    private val syncResultBus: V3SessionSyncResultEventBus,
) : InstabugNetworkJob(), SessionSyncer {

    override fun start() {
        enqueueJob(FEATURE) { uploadSessions(cache.sessionsReadyForSync()) }
    }

    override fun uploadSessions(sessionList: Iterable<*>) {
        sessionList.filterIsInstance<IBGSession>().chunked(BATCH_SIZE).forEachIndexed { index, sessions ->
            batchSessions(sessions).also { it.index = index }.let(::send)
        }
    }

    override fun batchSessions(sessionList: List<*>): SessionBatch {
        val sessions = sessionList.filterIsInstance<IBGSession>()
        val maps = sessions.map { it.toMap(mutableMapOf()) }
        // Keys are shared only among two sessions or more; a single session keeps all its own.
        val commonKeys = maps.takeIf { it.size > 1 }?.first().orEmpty()
            .filter { (key, value) -> value != null && maps.all { it.containsKey(key) && it[key] == value } }
            .mapValues { it.value!! }
        return SessionBatch(commonKeys, sessions.toMutableList(), sessions.map { it.id })
    }

    private fun send(batch: SessionBatch) {
        val sessionsJson = JSONArray()
        val flags = SessionDependencies.featuresFlagsCache().getFeaturesFlags(batch.sessions.map { it.serial })
        val featuresData = PluginRegistry.getFeaturesSessionDataControllers().map { it.collectSessionsData(batch.sessionsIds) }
        batch.sessions.forEach { session ->
            val json = JSONObject(session.toMap(mutableMapOf()).filterKeys { it !in batch.commonKeys })
            flags[session.serial]?.let { json.put("ff", it) }
            featuresData.forEach { data -> data[session.id]?.let { json.put(it.featureKey, it.featureData) } }
            sessionsJson.put(json)
        }
        val request = Request.Builder()
            .endpoint(ENDPOINT)
            .method("POST")
            .apply { batch.commonKeys.forEach { (key, value) -> addParameter(RequestParameter(key, value)) } }
            .addParameter(RequestParameter("ses", sessionsJson))
            .build()
        networkManager().doRequestOnSameThread(1, request, object : Request.Callbacks<RequestResponse, Throwable> {
            override fun onSucceeded(response: RequestResponse?) = onBatchSent(batch)

            override fun onFailed(error: Throwable?) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Syncing v3 sessions failed, they stay for the next sync", error)
            }
        })
    }

    private fun onBatchSent(batch: SessionBatch) {
        cache.deleteSessions(batch.sessionsIds)
        PluginRegistry.getFeaturesSessionDataControllers().forEach { it.dropSessionData(batch.sessionsIds) }
        val (withReplay, withoutReplay) = batch.sessions.partition { it.srEnabled }
        if (withReplay.isNotEmpty()) syncResultBus.post(SessionIdsModel.SessionIdsRemove(withReplay.map { it.id }))
        if (withoutReplay.isNotEmpty()) syncResultBus.post(SessionIdsModel.SessionIdsAdd(withoutReplay.map { it.id }))
    }

    private companion object {
        const val FEATURE = "V3_SESSIONS"
        const val ENDPOINT = "/sessions/v3"
        const val BATCH_SIZE = 20
    }
}
