/*
 * Serializes a cached screen-rendering record into one JSON object holding its start time,
 * duration, the total durations of frozen and slow frames, and a single array in which every slow
 * and frozen frame becomes its own start/duration object. toJson reads the model's fields, writes
 * the scalar values, then builds the frame array with the private JankFrameCacheModel extension.
 */
package ai.belmetor.apm.networking.mapping.screenrendering

import ai.belmetor.apm.screenrendering.models.JankFrameCacheModel
import ai.belmetor.apm.screenrendering.models.ScreenRenderingCacheModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cached Screen Rendering to Json Object mapper.
 */
class ScreenRenderingJsonMapper : ScreenRenderingMapper {
    private object JSONConstants {
        const val KEY_START_TIME = "st"
        const val KEY_DURATION = "dmus"
        const val KEY_FROZEN_FRAMES_TOTAL_DURATION = "f_dmus"
        const val KEY_SLOW_FRAMES_TOTAL_DURATION = "s_dmus"
        /**
         * Slow and frozen frames share this one array, and each entry carries only "st" and
         * "dmus", so an entry does not record which kind of frame it was.
         */
        const val KEY_JANKS_FRAMES = "fl"
    }

    override fun toJson(model: ScreenRenderingCacheModel): JSONObject {
        val startTime = model.startTime
        val duration = model.duration
        val frozenFramesTotalDuration = model.frozenFramesTotalDurations
        val slowFramesTotalDuration = model.slowFramesTotalDurations

        val slowFrames = model.slowFrames
        val frozenFrames = model.frozenFrames

        return JSONObject().apply {
            put(JSONConstants.KEY_START_TIME, startTime)
            put(JSONConstants.KEY_DURATION, duration)
            put(
                JSONConstants.KEY_FROZEN_FRAMES_TOTAL_DURATION,
                frozenFramesTotalDuration,
            )
            put(JSONConstants.KEY_SLOW_FRAMES_TOTAL_DURATION, slowFramesTotalDuration)
            val jankFramesJsonArray =
                JSONArray().apply {
                    // Slow frames are added before frozen ones, and a null list is skipped; with
                    // both lists null, an empty array is still written under "fl".
                    slowFrames?.forEach { put(it.toJson()) }
                    frozenFrames?.forEach { put(it.toJson()) }
                }

            put(JSONConstants.KEY_JANKS_FRAMES, jankFramesJsonArray)
        }
    }

    /**
     * Uses the same "st" and "dmus" keys as the top-level object, so a frame entry looks like
     * {"st": start, "dmus": duration}.
     */
    private fun JankFrameCacheModel.toJson(): JSONObject {
        val jankStartTime = this.startTime
        val jankDuration = this.duration

        return JSONObject().apply {
            put(JSONConstants.KEY_START_TIME, jankStartTime)
            put(JSONConstants.KEY_DURATION, jankDuration)
        }
    }
}
