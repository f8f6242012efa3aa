package ai.belmetor.library.diagnostics.mappers

import ai.belmetor.library.networkv2.request.RequestParameter
import org.json.JSONArray
import org.json.JSONException

/**
 * Maps the pending SDK events to the parameter of the diagnostics sync request.
 */
interface SdkEventsMapper {
    /**
     * @return the parameter, and true when no event was pending
     */
    @Throws(JSONException::class)
    fun toRequestParameter(): Pair<RequestParameter<JSONArray>, Boolean>
}
