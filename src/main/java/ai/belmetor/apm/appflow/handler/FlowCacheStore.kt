package ai.belmetor.apm.appflow.handler

import ai.belmetor.apm.appflow.model.AppFlowRecord

/**
 * The app flows in table apm_app_flows. Launch-scoped calls touch only the flows begun in the
 * given app launch; "the flow of a name" is the latest one of that name. Updates return the rows
 * changed.
 */
internal interface FlowCacheStore {
    /** @return the row id, or -1 */
    fun insertFlow(record: AppFlowRecord): Long

    /** @return the flow's id, or -1 when there is no such flow or it has the most attributes already */
    fun insertFlowAttribute(name: String, key: String, value: String, appLaunchId: String): Long

    fun countFlowsByName(name: String, appLaunchId: String): Int

    fun clearFlows(appLaunchId: String): Int

    fun updateFlowCountState(count: Int, waiting: Boolean?, appLaunchId: String): Int

    fun moveFlowsToSession(sessionUuid: String, appLaunchId: String): Int

    fun assignSession(sessionId: String, appLaunchId: String)

    fun updateFlowsEnabledFlag(enabled: Boolean, appLaunchId: String): Int

    fun updateFlowAttributeValue(name: String, key: String, value: String, appLaunchId: String): Int

    fun updateFlowLongAttribute(name: String, endedAt: Long, appLaunchId: String): Int

    fun updateFlowStringAttribute(name: String, key: String, appLaunchId: String): Int

    fun updateFlowIntAttribute(name: String, forceEnded: Int, appLaunchId: String): Int

    fun updateFlowDurationFlag(appLaunchId: String, flowId: Int)

    /** The session's ended flows, oldest first. */
    fun getFlowsBySession(sessionUuid: String): List<AppFlowRecord>

    fun queryFlowsBySessions(sessionUuids: List<String>, appLaunchId: String): List<AppFlowRecord>

    /** Deletes the session's oldest ended flows beyond [limit]; returns how many. */
    fun dropFlowsOverLimit(sessionUuid: String, limit: Int): Int

    fun trimSessionFlows(sessionUuid: String, limit: Int): Int

    fun getWaitingFlowsCount(sessionUuid: String): Int

    fun clear()
}
