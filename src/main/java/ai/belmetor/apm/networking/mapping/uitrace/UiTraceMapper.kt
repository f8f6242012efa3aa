package ai.belmetor.apm.networking.mapping.uitrace

import ai.belmetor.apm.cache.model.TraceCacheModel
import org.json.JSONArray

/** Turns UI traces into the session's "uil" list. */
interface UiTraceMapper {
    fun toJsonArray(traces: List<TraceCacheModel>): JSONArray
}
