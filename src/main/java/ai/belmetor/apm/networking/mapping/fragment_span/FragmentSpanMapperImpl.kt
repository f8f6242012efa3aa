package ai.belmetor.apm.networking.mapping.fragment_span

import ai.belmetor.apm.cache.handler.fragments.FragmentSpanCacheModel
import org.json.JSONArray
import org.json.JSONObject

/** Name ("n"), start ("st") and duration ("dmus") in microseconds, and the events' stamps ("ev"). */
class FragmentSpanMapperImpl : FragmentSpanMapper {
    override fun toJsonArray(spans: List<FragmentSpanCacheModel>): JSONArray = JSONArray().apply {
        spans.forEach { span ->
            put(
                JSONObject().put("n", span.name).put("st", span.startTimeMicro).put("dmus", span.durationMicro)
                    .put("ev", JSONObject(span.events as Map<*, *>)),
            )
        }
    }
}
