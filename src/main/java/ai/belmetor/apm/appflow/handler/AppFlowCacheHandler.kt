/*
 * Stores and queries app flow records through a FlowCacheStore, scoping most operations to one app
 * launch id taken lazily from the SpanIDProvider. Almost every public method first checks
 * configurations.enabled and returns null, or does nothing, when the feature is off; otherwise it
 * turns the store's row id or row count into a Boolean or count. Session changes tie flows to
 * sessions: startNewSession stamps the current session before moving flows, and replaceSessionId
 * refreshes the waiting and dropped counts in session metadata before trimming the stored flows.
 */
package ai.belmetor.apm.appflow.handler

import ai.belmetor.apm.appflow.configuration.AppFlowConfigurations
import ai.belmetor.apm.appflow.log.logFlowsDroppedCount
import ai.belmetor.apm.appflow.model.AppFlowRecord
import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandler
import ai.belmetor.apm.handler.session.SessionHandler
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.library.SpanIDProvider

internal class AppFlowCacheHandler(
    private val cacheHandler: FlowCacheStore,
    private val sessionMetaDataCacheHandler: SessionMetaDataCacheHandler,
    private val sessionHandler: SessionHandler,
    private val configurations: AppFlowConfigurations,
    private val logger: InternalLogger,
    appLaunchIdProvider: SpanIDProvider,
) : AppFlowHandler {
    /**
     * Resolved once, on first use, then reused by every launch-scoped store call in this instance,
     * so all flows written and read here share one launch id.
     */
    private val appLaunchId by lazy {
        @Suppress("UnsafeThirdPartyFunctionCall")
        appLaunchIdProvider.getSpanId()
    }

    override fun addFlowAttribute(
        name: String,
        key: String,
        value: String,
    ): Boolean? {
        if (!configurations.enabled) return null

        // The store returns -1 for a failed insert; any other row id counts as success.
        return cacheHandler.insertFlowAttribute(name, key, value, appLaunchId) != -1L
    }

    override fun getFlowCountByName(name: String): Int? {
        if (!configurations.enabled) return null

        return cacheHandler.countFlowsByName(name, appLaunchId)
    }

    override fun clearFlowCache() {
        if (!configurations.enabled) return
        cacheHandler.clearFlows(appLaunchId)
    }

    override fun updateFlowCount(
        count: Int,
        timestamp: Boolean?,
    ): Boolean? {
        if (!configurations.enabled) return null
        // True only when the store reports at least one updated row; zero affected rows gives
        // false, and the same rule holds for the other update methods below.
        return cacheHandler.updateFlowCountState(count, timestamp, appLaunchId) > 0
    }

    override fun replaceSessionId(
        newSessionId: String,
        sessionId: String?,
    ): Boolean? {
        if (!configurations.enabled) return null

        val resolvedSessionId = resolveSessionId(sessionId, newSessionId)
        // Without a resolvable session id nothing in the store or in session metadata is touched,
        // and false is returned.
        return if (resolvedSessionId != null) {
            removeSessionFlows(newSessionId, resolvedSessionId)
            true
        } else {
            false
        }
    }

    override fun startNewSession(newSession: String): Int? {
        if (!configurations.enabled) return null

        // Runs before the move, so flows of this launch are first assigned to the session that is
        // current now; when there is no current session id this step is skipped.
        persistCurrentSession()
        return cacheHandler.moveFlowsToSession(newSession, appLaunchId)
    }

    override fun setEnabledFlag(appLaunchId: Boolean): Boolean? {
        if (!configurations.enabled) return null

        // The Boolean parameter is the flag value to write, and this.appLaunchId is the launch the
        // update is limited to.
        return cacheHandler.updateFlowsEnabledFlag(appLaunchId, this.appLaunchId) > 0
    }

    override fun updateFlowAttribute(
        name: String,
        key: String,
        newValue: String,
    ): Boolean? {
        if (!configurations.enabled) return null
        return cacheHandler.updateFlowAttributeValue(name, key, newValue, appLaunchId) > 0
    }

    override fun addFlowLongAttribute(
        name: String,
        attributeValue: Long,
    ): Boolean? {
        if (!configurations.enabled) return null
        return cacheHandler.updateFlowLongAttribute(name, attributeValue, appLaunchId) > 0
    }

    override fun addFlowStringAttribute(
        name: String,
        key: String,
    ): Boolean? {
        if (!configurations.enabled) return null
        return cacheHandler.updateFlowStringAttribute(name, key, appLaunchId) > 0
    }

    override fun addFlowIntAttribute(
        name: String,
        attributeValue: Int,
    ): Boolean? {
        if (!configurations.enabled) return null
        return cacheHandler.updateFlowIntAttribute(name, attributeValue, appLaunchId) > 0
    }

    /**
     * Unlike the other operations, clear and get skip the enabled check and act on the store in
     * any state; get is also not limited to this launch id.
     */
    override fun clear() {
        cacheHandler.clear()
    }

    override fun get(sessionId: String): List<AppFlowRecord> = cacheHandler.getFlowsBySession(sessionId)

    override fun addFlowWithDuration(
        name: String,
        firstActiveAt: Long,
        endedAt: Long,
        forceEnded: Boolean,
    ): Boolean? {
        if (!configurations.enabled) return null

        return insertFlowRecord(name, firstActiveAt, endedAt, forceEnded)
    }

    override fun checkFlowDuration(
        firstActiveAt: Long,
        endedAt: Long,
        flowId: Int,
    ): Boolean? {
        if (!configurations.enabled) return null
        // The comparison is strict: with firstActiveAt 1000, endedAt 1500 and a threshold of 400,
        // the span of 500 passes and the flow's duration flag is set, while a span of exactly 400
        // returns false and leaves the record unchanged.
        val hasValidDuration = endedAt - firstActiveAt > configurations.flowDurationThreshold()

        if (hasValidDuration) {
            cacheHandler.updateFlowDurationFlag(appLaunchId, flowId)
        }

        return hasValidDuration
    }

    override fun getFlowsForSessions(sessionIds: List<String>): List<AppFlowRecord>? {
        if (!configurations.enabled) return null
        return cacheHandler.queryFlowsBySessions(sessionIds, appLaunchId)
    }

    /**
     * The session UUID and session id are read from the session handler at insert time and can
     * each be null when no session is active; the record always carries this handler's launch id.
     */
    private fun insertFlowRecord(
        flowName: String,
        firstActiveAt: Long,
        endedAt: Long,
        forceEnded: Boolean,
    ): Boolean =
        cacheHandler.insertFlow(
            AppFlowRecord(
                name = flowName,
                firstActiveAt = firstActiveAt,
                endedAt = endedAt,
                appLaunchId = appLaunchId,
                sessionUUID = sessionHandler.getCurrentSession()?.id,
                sessionId = sessionHandler.getCurrentSessionId(),
                forceEnded = forceEnded,
            ),
        ) != -1L

    private fun updateDroppedFlows(sessionId: String): Int? {
        // Drops flows of the session beyond the request limit; a count of zero or below means
        // nothing was dropped, so no metadata write or log follows and null is returned.
        val droppedCount = cacheHandler.dropFlowsOverLimit(sessionId, configurations.flowsRequestLimit())
        if (droppedCount <= 0) return null

        sessionMetaDataCacheHandler.setAppFlowsDroppedCount(sessionId, droppedCount)

        logger.logFlowsDroppedCount(droppedCount)
        return droppedCount
    }

    private fun persistCurrentSession() {
        val currentSessionId = sessionHandler.getCurrentSessionId()
        if (currentSessionId != null) {
            cacheHandler.assignSession(currentSessionId, appLaunchId)
        }
    }

    /**
     * Trims the flows stored for the given session to the store limit taken from the
     * configurations.
     */
    private fun getFlowCount(sessionId: String) = cacheHandler.trimSessionFlows(sessionId, configurations.flowsStoreLimit())

    /**
     * An explicit sessionId wins; only when it is null is newSessionId looked up as a UUID, and
     * that lookup can still yield null.
     */
    private fun resolveSessionId(
        sessionId: String?,
        newSessionId: String,
    ): String? =
        sessionId ?: run {
            sessionHandler.getSessionIdByUuid(newSessionId)
        }

    private fun updateSessionMetaData(sessionId: String) {
        val waitingFlowsCount = cacheHandler.getWaitingFlowsCount(sessionId)
        sessionMetaDataCacheHandler.setAppFlowsWaitingCount(sessionId, waitingFlowsCount)
    }

    /**
     * Order: the waiting count for the resolved session is written to session metadata, then its
     * excess flows are dropped and counted, and finally the flows stored under newSessionId are
     * trimmed to the store limit.
     */
    private fun removeSessionFlows(
        newSessionId: String,
        sessionId: String,
    ) {
        updateSessionMetaData(sessionId)
        updateDroppedFlows(sessionId)
        getFlowCount(newSessionId)
    }
}
