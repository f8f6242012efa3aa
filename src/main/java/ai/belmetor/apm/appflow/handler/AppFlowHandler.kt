package ai.belmetor.apm.appflow.handler

import ai.belmetor.apm.appflow.model.AppFlowRecord

/**
 * The stored app flows of this app launch. Null answers mean the feature is off and nothing was
 * tried.
 */
internal interface AppFlowHandler {
    /** Adds an attribute to the latest flow of that name; false when none or it has the most. */
    fun addFlowAttribute(name: String, key: String, value: String): Boolean?

    /** How many flows of that name run. */
    fun getFlowCountByName(name: String): Int?

    fun clearFlowCache()

    /** Marks the [count] oldest running flows as waiting for the app (true), or not. */
    fun updateFlowCount(count: Int, timestamp: Boolean?): Boolean?

    /** Drops the flows of the session found by id or uuid beyond the limits. */
    fun replaceSessionId(newSessionId: String, sessionId: String?): Boolean?

    /** The launch's flows without a session join [newSession]. */
    fun startNewSession(newSession: String): Int?

    fun setEnabledFlag(appLaunchId: Boolean): Boolean?

    fun updateFlowAttribute(name: String, key: String, newValue: String): Boolean?

    /** Ends the running flow of that name at the stamp given. */
    fun addFlowLongAttribute(name: String, attributeValue: Long): Boolean?

    /** Removes an attribute from the latest flow of that name. */
    fun addFlowStringAttribute(name: String, key: String): Boolean?

    /** Sets the running flow's ended-by-the-SDK flag (1) or clears it (0). */
    fun addFlowIntAttribute(name: String, attributeValue: Int): Boolean?

    fun clear()

    fun get(sessionId: String): List<AppFlowRecord>

    /** Stores a flow; an end of 0 or less stores it running. */
    fun addFlowWithDuration(name: String, firstActiveAt: Long, endedAt: Long, forceEnded: Boolean): Boolean?

    fun checkFlowDuration(firstActiveAt: Long, endedAt: Long, flowId: Int): Boolean?

    fun getFlowsForSessions(sessionIds: List<String>): List<AppFlowRecord>?
}
