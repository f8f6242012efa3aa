package ai.belmetor.library.internal.filestore

import org.json.JSONObject

/**
 * Collects the [JSONObject]s read from files into one result.
 */
internal interface DataAggregator<out T> {
    fun add(data: JSONObject)

    /**
     * The result of what was added so far, or null when there is none.
     */
    fun aggregate(): T?
}
