/*
 * Turns network logs into JSON strings through the networking mapper and hands them to the store,
 * keyed by session. Reads rebuild a JSON array of the session's logs.
 */
package ai.belmetor.apm.cache.handler.networklog

import ai.belmetor.apm.di.NetworkLogStore
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.model.APMNetworkLog
import org.json.JSONArray
import org.json.JSONObject

class NetworkLogCacheHandlerImpl(private val store: NetworkLogStore) : NetworkLogCacheHandler {

    override fun insert(log: APMNetworkLog): Long = store.insert(log.sessionId, toJson(log))

    override fun update(log: APMNetworkLog) = store.updateLog(log.id, log.sessionId, toJson(log))

    override fun getSessionLogs(sessionId: String): JSONArray = JSONArray().apply {
        // Each pair holds the stored log JSON and its attributes JSON; the attributes are nested
        // under "attrs" only when they are not null.
        store.getSessionLogs(sessionId).forEach { (log, attributes) ->
            put(JSONObject(log).apply { attributes?.let { put("attrs", JSONObject(it)) } })
        }
    }

    override fun deleteSessionLogs(sessionId: String) = store.deleteSessionLogs(sessionId)

    override fun clear() = store.deleteAll()

    private fun toJson(log: APMNetworkLog): String = ServiceLocator.getNetworkingNetworkLogMapper().toJson(log).toString()
}
