package ai.belmetor.library.internal.filestore

import org.json.JSONObject

/**
 * A non-aggregative [DataAggregator] that stores only the last given [JSONObject].
 */
internal class JSONObjectAggregator : DataAggregator<JSONObject> {

    private var jsonObject: JSONObject? = null

    /**
     * Null until the first add. Each add replaces the previous object rather than combining with
     * it.
     */
    override fun aggregate(): JSONObject? = jsonObject

    override fun add(data: JSONObject) {
        jsonObject = data
    }
}
