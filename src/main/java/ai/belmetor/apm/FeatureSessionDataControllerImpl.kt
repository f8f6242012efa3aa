/*
 * Gives the SDK's v3 sessions their APM data and deletes it on request, matching cached APM
 * sessions to SDK sessions by core id. Both methods get the session handler from the provider at
 * call time and consider only CachedSession instances.
 */
package ai.belmetor.apm

import ai.belmetor.apm.cache.model.CachedSession
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.handler.session.SessionHandler
import ai.belmetor.apm.sync.sessionJson
import ai.belmetor.apm.v3_session_data_readiness.SessionDataReadiness
import ai.belmetor.library.model.v3Session.IBGSessionData
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController
import org.json.JSONArray
import org.json.JSONObject

/**
 * APM's part of the SDK's sessions: for each SDK session id, its ended APM sessions under "apm"
 * ({"sessions": [...]}), once the parts holding data in flight have finished it; dropping an SDK
 * session deletes its APM sessions.
 */
internal class FeatureSessionDataControllerImpl(
    private val sessionHandlerProvider: DependencyProvider<SessionHandler>,
) : FeatureSessionDataController {

    /**
     * Deletes every matching APM session, whatever its sync status.
     */
    override fun dropSessionData(sessionsIds: List<String>) {
        val handler = sessionHandlerProvider()
        handler.deleteSessions(sessionsOf(handler, sessionsIds).map { it.id })
    }

    override fun collectSessionsData(sessionsIds: List<String>): Map<String, IBGSessionData> {
        // Flushing every readiness part first writes any pending work into the sessions before
        // they are read.
        @Suppress("UNCHECKED_CAST")
        (ServiceLocator.createSessionReadinessSupplier()() as Array<SessionDataReadiness>).forEach { it.flushPendingWork() }
        // Only sessions with sync status 0 are returned, and SDK ids without one are absent from
        // the map. Two ready sessions of "s1" become one entry "s1" whose sessions array has two
        // items. sessionsOf already excludes null core ids, so requireNotNull does not throw here.
        return sessionsOf(sessionHandlerProvider(), sessionsIds)
            .filter { it.syncStatus == SYNC_STATUS_READY }
            .groupBy { requireNotNull(it.coreId) }
            .mapValues { (_, sessions) ->
                IBGSessionData(FEATURE_KEY, JSONObject().put("sessions", JSONArray(sessions.map(::sessionJson))))
            }
    }

    private fun sessionsOf(handler: SessionHandler, coreIds: List<String>): List<CachedSession> =
        handler.getAllSessions().filterIsInstance<CachedSession>().filter { it.coreId in coreIds }

    private companion object {
        const val FEATURE_KEY = "apm"
        const val SYNC_STATUS_READY = 0
    }
}
