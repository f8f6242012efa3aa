package ai.belmetor.apm.appflow.session

import ai.belmetor.apm.appStateDispacher.AppStateListener
import ai.belmetor.apm.appflow.configuration.AppFlowConfigurations
import ai.belmetor.apm.appflow.handler.AppFlowHandler
import ai.belmetor.apm.appflow.handler.FlowCacheStore
import ai.belmetor.apm.cache.model.CachedSession
import ai.belmetor.apm.handler.session.SessionHandler
import ai.belmetor.apm.handler.session.SessionObserver
import ai.belmetor.apm.networking.mapping.sessions.SessionJsonMapper
import ai.belmetor.apm.networking.mapping.sessions.SessionMapper
import ai.belmetor.apm.v3_session_data_readiness.SessionDataReadinessHandler
import ai.belmetor.apm.v3_session_data_readiness.SessionReadiness
import ai.belmetor.library.model.common.Session
import org.json.JSONArray
import org.json.JSONObject

/**
 * A session's ended flows ("afs"), up to the request limit and only those longer than the
 * duration threshold: name ("n"), start ("st") and duration ("dmus") in microseconds, whether the
 * SDK ended them ("fe") and their attributes ("attrs").
 */
internal class AppFlowSessionMapper(
    private val handler: () -> AppFlowHandler?,
    private val configurations: AppFlowConfigurations,
) : SessionMapper {
    override fun map(sessionId: String, sessionJson: JSONObject) {
        val flows = handler()?.get(sessionId).orEmpty()
            .filter { it.endedAt - it.firstActiveAt > configurations.flowDurationThreshold() }
            .take(configurations.flowsRequestLimit())
        if (flows.isEmpty()) return
        sessionJson.put("afs", JSONArray().apply {
            flows.forEach { flow ->
                put(
                    JSONObject().put("n", flow.name).put("st", flow.firstActiveAt)
                        .put("dmus", flow.endedAt - flow.firstActiveAt).put("fe", flow.forceEnded)
                        .put("attrs", JSONObject(flow.attributes)),
                )
            }
        })
    }
}

/** The flows the session dropped ("af_dcrl") and left waiting ("af_w"), when any. */
internal class AppFlowSessionJsonFiller : SessionJsonMapper {
    override fun mapSession(model: CachedSession, sessionJsonObject: JSONObject) {
        val metrics = model.sessionMetrics ?: return
        metrics.appFlowsDroppedCount.takeIf { it > 0 }?.let { sessionJsonObject.put("af_dcrl", it) }
        metrics.appFlowsWaitingCount.takeIf { it > 0 }?.let { sessionJsonObject.put("af_w", it) }
    }
}

/** A new APM session takes the launch's flows; the one before it is trimmed to the limits. */
internal class AppFlowSessionObserver(private val handler: () -> AppFlowHandler?) : SessionObserver {
    override fun onNewSessionStarted(runningSession: Session, previousSession: Session?) {
        val flows = handler() ?: return
        flows.startNewSession(runningSession.id)
        flows.replaceSessionId(runningSession.id, previousSession?.id)
    }
}

/** Flows running while the app is in the background wait for it; they are not sent meanwhile. */
internal class AppFlowAppStateListener(private val handler: () -> AppFlowHandler?) : AppStateListener {
    override fun onAppForeground() {
        handler()?.updateFlowCount(Int.MAX_VALUE, false)
    }

    override fun onAppBackground() {
        handler()?.updateFlowCount(Int.MAX_VALUE, true)
    }
}

/** An SDK session whose APM sessions have waiting flows is not ready to be collected. */
internal class AppFlowReadinessHandler(
    private val store: FlowCacheStore,
    private val sessionHandler: () -> SessionHandler,
) : SessionDataReadinessHandler {
    override fun onReadinessChanged(readinessStates: Map<String, SessionReadiness>) {
        val sessions = sessionHandler().getAllSessions().filterIsInstance<CachedSession>()
        readinessStates.forEach { (coreId, readiness) ->
            if (sessions.any { it.coreId == coreId && store.getWaitingFlowsCount(it.id) > 0 }) readiness.isReady = false
        }
    }
}
