/*
 * Keeps each log's attributes as one JSON object string in the store. Every addAttribute reads
 * that string, changes it and writes it back whole.
 */
package ai.belmetor.apm.cache.handler.networklog

import ai.belmetor.apm.di.NetworkLogStore
import org.json.JSONObject

/** A null value removes the attribute. */
class NetworkTraceCacheHandlerImpl(private val store: NetworkLogStore) : NetworkTraceCacheHandler {

    override fun addAttribute(logId: Long, key: String, value: String?) {
        val attributes = store.getAttributes(logId)?.let(::JSONObject) ?: JSONObject()
        if (value == null) attributes.remove(key) else attributes.put(key, value)
        store.setAttributes(logId, attributes.toString())
    }

    /**
     * Values are read with getString, and a log with no stored string gives null rather than an
     * empty map.
     */
    override fun getAttributes(logId: Long): MutableMap<String, String>? =
        store.getAttributes(logId)?.let(::JSONObject)?.let { json ->
            json.keys().asSequence().associateWith { json.getString(it) }.toMutableMap()
        }
}
