package ai.belmetor.apm.cache.handler.networklog

import ai.belmetor.apm.model.APMNetworkLog
import org.json.JSONArray

/** The stored network logs. */
interface NetworkLogCacheHandler {
    /** @return the stored log's id, or -1 */
    fun insert(log: APMNetworkLog): Long

    fun update(log: APMNetworkLog)

    /** The session's logs with their attributes ("attrs"), oldest first. */
    fun getSessionLogs(sessionId: String): JSONArray

    fun deleteSessionLogs(sessionId: String)

    fun clear()
}
