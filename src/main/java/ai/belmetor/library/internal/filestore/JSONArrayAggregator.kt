package ai.belmetor.library.internal.filestore

import org.json.JSONArray
import org.json.JSONObject

/**
 * An aggregative [DataAggregator] that aggregates and put given [JSONObject]s in a
 * single [JSONArray].
 */
internal class JSONArrayAggregator : DataAggregator<JSONArray> {

    private val jsonArray: JSONArray = JSONArray()

    /**
     * Always returns the same mutable array, so later adds show up in results already handed out.
     */
    override fun aggregate(): JSONArray = jsonArray

    override fun add(data: JSONObject) {
        jsonArray.put(data)
    }
}
