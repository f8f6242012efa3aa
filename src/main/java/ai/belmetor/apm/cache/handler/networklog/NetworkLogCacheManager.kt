package ai.belmetor.apm.cache.handler.networklog

import ai.belmetor.apm.model.APMNetworkLog
import org.json.JSONArray

/** The network logs and their attributes, stored while APM network monitoring is enabled. */
interface NetworkLogCacheManager {
    /** @return the stored log's id, or -1 when not stored */
    fun insert(log: APMNetworkLog): Long

    fun update(log: APMNetworkLog)

    fun addAttribute(logId: Long, key: String, value: String?)

    fun getAttributes(logId: Long): MutableMap<String, String>?

    fun getSessionLogs(sessionId: String): JSONArray

    fun deleteSessionLogs(sessionId: String)

    fun clear()
}
