package ai.belmetor.apm.screenrendering.cache

import ai.belmetor.apm.screenrendering.models.JankFrameCacheModel
import ai.belmetor.apm.screenrendering.models.ScreenRenderingCacheModel

/**
 * The stored screen renderings (table apm_screen_rendering) and their slow and frozen frames
 * (table apm_ui_jank_frames).
 */
internal interface ScreenRenderingCache {
    /** @return the row id, or -1 when it could not be stored */
    fun insertScreenRendering(screenRenderingCacheModel: ScreenRenderingCacheModel): Long

    fun getByTraceId(traceId: Long): ScreenRenderingCacheModel?

    fun clearScreenRenderings()

    /** @return how many frames were stored */
    fun insertJankFrames(jankFrameCacheModels: MutableList<JankFrameCacheModel>, screenRenderingId: Long): Int

    /** @return how many of the session's frames were deleted, or -1 on failure */
    fun trimFramesPerSession(sessionID: String, requestLimit: Long, isFrozen: Boolean, duration: Long): Int

    /** @return how many frames were deleted, or -1 on failure */
    fun trimFramesAllSessions(storeLimit: Long, isFrozen: Boolean, duration: Long): Int
}
