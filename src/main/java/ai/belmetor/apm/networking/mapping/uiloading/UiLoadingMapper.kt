package ai.belmetor.apm.networking.mapping.uiloading

import ai.belmetor.apm.cache.model.ScreenLoadingCacheEntry
import org.json.JSONObject

/** Turns a screen loading into its JSON. */
interface UiLoadingMapper {
    fun toJson(entry: ScreenLoadingCacheEntry): JSONObject
}
