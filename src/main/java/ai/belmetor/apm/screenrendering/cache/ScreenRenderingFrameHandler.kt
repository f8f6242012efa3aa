package ai.belmetor.apm.screenrendering.cache

import ai.belmetor.apm.screenrendering.models.ScreenRenderingWrapper
import ai.belmetor.apm.screenrendering.models.cp.BelmetorScreenRenderingData

/**
 * Stores a finished screen rendering with its slow and frozen frames, and trims the frames to the
 * limits.
 */
internal interface ScreenRenderingFrameHandler {
    /** Stores rendering data a cross-platform SDK measured. */
    fun saveFrameData(screenRenderingData: BelmetorScreenRenderingData, uiTraceId: Long, startTime: Long)

    /** Stores a rendering captured natively. */
    fun saveWrapper(wrapper: ScreenRenderingWrapper)
}
