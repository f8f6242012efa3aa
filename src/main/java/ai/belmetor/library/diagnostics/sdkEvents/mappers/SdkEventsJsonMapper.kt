package ai.belmetor.library.diagnostics.sdkEvents.mappers

import ai.belmetor.library.diagnostics.sdkEvents.models.SdkEventModel
import org.json.JSONArray
import org.json.JSONObject

object SdkEventsJsonMapper {
    /**
     * Each event becomes {"key": ..., "count": ...}, in list order.
     */
    @JvmStatic
    fun toJsonArray(events: List<SdkEventModel>): JSONArray =
        JSONArray().also { array ->
            events.forEach { array.put(JSONObject().put("key", it.key).put("count", it.count)) }
        }
}
