/*
 * Converts in-memory rendering data into cache models. A ScreenRenderingWrapper or
 * BelmetorScreenRenderingData becomes a ScreenRenderingCacheModel, and a FrameTiming or
 * BelmetorFrameData becomes a JankFrameCacheModel tied to a parent rendering id. Every model built
 * here keeps its default id of 0. The slow and frozen frame lists on the rendering model are left
 * null for callers to fill.
 */
package ai.belmetor.apm.screenrendering.mappers

import ai.belmetor.apm.screenrendering.models.FrameTiming
import ai.belmetor.apm.screenrendering.models.JankFrameCacheModel
import ai.belmetor.apm.screenrendering.models.ScreenRenderingCacheModel
import ai.belmetor.apm.screenrendering.models.ScreenRenderingWrapper
import ai.belmetor.apm.screenrendering.models.cp.BelmetorFrameData
import ai.belmetor.apm.screenrendering.models.cp.BelmetorScreenRenderingData

internal object ScreenRenderingMapper {
    /**
     * Copies only the totals from the aggregated data, not the frame lists. A null duration
     * becomes 0, so aggregated data with start 1000 and no duration gives startTime 1000 and
     * duration 0.
     */
    @JvmStatic
    fun toCacheModelFromWrapper(screenRenderingWrapper: ScreenRenderingWrapper): ScreenRenderingCacheModel =
        ScreenRenderingCacheModel(
            uiTraceId = screenRenderingWrapper.uiTraceId,
            startTime = screenRenderingWrapper.aggregatedData.startTimeStamp,
            duration = screenRenderingWrapper.aggregatedData.duration ?: 0L,
            slowFramesTotalDurations =
                screenRenderingWrapper.aggregatedData.slowFramesTotalDuration,
            frozenFramesTotalDurations =
                screenRenderingWrapper.aggregatedData.frozenFramesTotalDuration,
        )

    fun toJankFrameCacheModel(
        screenRenderingId: Long,
        jankFrame: FrameTiming,
    ): JankFrameCacheModel =
        JankFrameCacheModel(
            screenRenderingId = screenRenderingId,
            startTime = jankFrame.startTime,
            duration = jankFrame.duration,
        )

    /**
     * Start time and duration come from the caller's arguments, not from the data object; the
     * trace id and the two totals come from the data object.
     */
    @JvmStatic
    fun toCacheModelFromData(
        screenRenderingData: BelmetorScreenRenderingData,
        startTime: Long,
        duration: Long,
    ): ScreenRenderingCacheModel =
        ScreenRenderingCacheModel(
            uiTraceId = screenRenderingData.traceId,
            startTime = startTime,
            duration = duration,
            slowFramesTotalDurations = screenRenderingData.slowFramesTotalDuration,
            frozenFramesTotalDurations = screenRenderingData.frozenFramesTotalDuration,
        )

    @JvmStatic
    fun toJankFrameCacheModelFromFrame(
        frameData: BelmetorFrameData,
        screenRenderingId: Long,
    ): JankFrameCacheModel =
        JankFrameCacheModel(
            screenRenderingId = screenRenderingId,
            startTime = frameData.startTimeTimestamp,
            duration = frameData.duration,
        )

    /**
     * Keeps the input order and gives every frame the same parent id; an empty list maps to an
     * empty list.
     */
    @JvmStatic
    fun toJankFrameCacheModels(
        jankFrames: List<FrameTiming>,
        screenRenderingId: Long,
    ): List<JankFrameCacheModel> =
        jankFrames.map { frame ->
            toJankFrameCacheModel(screenRenderingId = screenRenderingId, jankFrame = frame)
        }
}
