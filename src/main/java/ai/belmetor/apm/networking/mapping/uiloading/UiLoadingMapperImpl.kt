package ai.belmetor.apm.networking.mapping.uiloading

import ai.belmetor.apm.cache.model.ScreenLoadingCacheEntry
import org.json.JSONObject

/** Start ("st") and duration ("dmus") in microseconds, then the stages and attributes by their keys. */
class UiLoadingMapperImpl : UiLoadingMapper {
    override fun toJson(entry: ScreenLoadingCacheEntry): JSONObject = JSONObject().apply {
        put("st", entry.startTime)
        put("dmus", entry.duration)
        entry.stages?.forEach { (key, value) -> put(key, value) }
        entry.attributes?.forEach { (key, value) -> put(key, value) }
    }
}
