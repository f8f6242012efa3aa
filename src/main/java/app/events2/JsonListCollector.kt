/*
 * Adds JSON objects to the caller's list, skipping one already contained.
 */
package app.events2

import org.json.JSONObject

class JsonListCollector(private val collected: MutableList<JSONObject>) {

    suspend fun collect(json: JSONObject) {
        if (!collected.contains(json)) collected.add(json)
    }
}
