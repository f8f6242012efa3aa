package ai.belmetor.apm.networking.mapping.fragment_span

import ai.belmetor.apm.cache.handler.fragments.FragmentSpanCacheModel
import org.json.JSONArray

/** Turns fragment spans into the session's "fl" list. */
interface FragmentSpanMapper {
    fun toJsonArray(spans: List<FragmentSpanCacheModel>): JSONArray
}
