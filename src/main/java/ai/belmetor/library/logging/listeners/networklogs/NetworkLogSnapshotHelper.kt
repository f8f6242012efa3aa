package ai.belmetor.library.logging.listeners.networklogs

import org.json.JSONException
import org.json.JSONObject

/**
 * Parsing helpers for the headers of network log snapshots.
 */
object NetworkLogSnapshotHelper {
    /**
     * The string as a JSON object, or null when it is not one.
     */
    fun String.toJsonObjectOrNull(): JSONObject? =
        try {
            JSONObject(this)
        } catch (e: JSONException) {
            null
        }
}
