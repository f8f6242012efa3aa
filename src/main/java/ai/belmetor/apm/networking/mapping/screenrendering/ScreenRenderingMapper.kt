package ai.belmetor.apm.networking.mapping.screenrendering

import ai.belmetor.apm.screenrendering.models.ScreenRenderingCacheModel
import org.json.JSONObject

/** Turns a UI trace's screen rendering into its JSON. */
interface ScreenRenderingMapper {
    fun toJson(model: ScreenRenderingCacheModel): JSONObject
}
