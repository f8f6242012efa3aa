package ai.belmetor.apm.sync

import ai.belmetor.apm.cache.model.CachedSession
import ai.belmetor.apm.customspans.di.CustomSpansServiceLocator
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.networking.mapping.sessions.SessionJsonMapper
import ai.belmetor.library.networkv2.RequestResponse
import ai.belmetor.library.networkv2.request.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs on the executor that saves ended sessions, so a session ended before a sync call goes with
 * it. While APM is enabled, every ended session (sync status 0) is sent in one request with its app
 * launches, network logs, fragment spans and each feature's part; once the backend takes them they
 * and their network logs and custom spans are deleted. A failed request keeps them for the next sync.
 */
class SyncManagerImpl : SyncManager {

    override fun syncSessions() {
        ServiceLocator.getSyncExecutor().execute { sync() }
    }

    private fun sync() {
        if (!ServiceLocator.getConfigurationProvider().isApmEnabled()) return
        val sessionHandler = ServiceLocator.getSessionHandler()
        val sessions = sessionHandler.getAllSessions().filterIsInstance<CachedSession>()
            .filter { it.syncStatus == SYNC_STATUS_READY }
        if (sessions.isEmpty()) return
        val json = JSONArray().apply { sessions.forEach { put(sessionJson(it)) } }
        val ids = sessions.map { it.id }
        ServiceLocator.getNetworkingHandler().syncSessions(json, object : Request.Callbacks<RequestResponse, Throwable> {
            override fun onSucceeded(response: RequestResponse?) {
                sessionHandler.deleteSessions(ids)
                val networkLogs = ServiceLocator.createNetworkLogCacheHandlerBridge()
                ids.forEach(networkLogs::deleteSessionLogs)
                CustomSpansServiceLocator.handler?.deleteOrphanSpans()
                ServiceLocator.getInternalLogger().logDebug("Synced ${ids.size} APM sessions")
            }

            override fun onFailed(error: Throwable?) {
                ServiceLocator.getInternalLogger().logWarning("APM sessions sync failed: ${error?.message}")
            }
        })
    }

    private companion object {
        const val SYNC_STATUS_READY = 0
    }
}

/**
 * The session's JSON as the APM backend takes it: the session itself, its app launches ("al",
 * stored under the SDK session's id), network logs ("nl") and fragment spans ("fl"), then each
 * feature's part.
 */
internal fun sessionJson(session: CachedSession): JSONObject {
    val id = session.id
    session.sessionMetrics = ServiceLocator.getSessionCache()?.getSessionMetaData(id)?.apply {
        customSpansLimit = CustomSpansServiceLocator.configuration?.getMaxCount() ?: 0
    }
    session.customSpans = CustomSpansServiceLocator.handler?.getSpansBySessionId(id)
    session.uiTraces = ServiceLocator.getUiTraceCache().getTracesBySession(id)
    val json = JSONObject().apply {
        put("id", session.uuid)
        put("core_id", session.coreId)
        put("os", session.os)
        put("av", session.appVersion)
        put("st", session.startTimestampMicros)
        put("dmus", session.duration)
        put("er", session.endReason)
        put("v", session.version)
    }
    session.coreId?.let { ServiceLocator.getAppLaunchCache().getSessionAppLaunches(it) }?.takeIf { it.isNotEmpty() }
        ?.let { json.put("al", ServiceLocator.createAppLaunchMapper().toJsonArray(it)) }
    ServiceLocator.createNetworkLogCacheHandlerBridge().getSessionLogs(id).takeIf { it.length() > 0 }
        ?.let { json.put("nl", it) }
    ServiceLocator.getFragmentCacheHandler()?.getSessionSpans(id)?.takeIf { it.isNotEmpty() }
        ?.let { json.put("fl", ServiceLocator.createFragmentSpanMapper().toJsonArray(it)) }
    @Suppress("UNCHECKED_CAST")
    (ServiceLocator.createSessionConfigSupplier()() as Array<SessionJsonMapper>).forEach { it.mapSession(session, json) }
    ServiceLocator.getSessionsMapper().map(id, json)
    return json
}
