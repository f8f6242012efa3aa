/*
 * Gson-serializable record pairing an integer id with an attributes map under the JSON keys id and
 * attributes.
 */
package session.replay

import com.google.gson.annotations.SerializedName

class EventRecord(
    @SerializedName("id")
    private val id: Int,
    attributes: LinkedHashMap<String, Any?>,
) {
    @SerializedName("attributes")
    private val attributes: Map<String, Any?> = attributes
}
