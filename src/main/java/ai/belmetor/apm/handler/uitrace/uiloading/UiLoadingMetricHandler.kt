package ai.belmetor.apm.handler.uitrace.uiloading

import ai.belmetor.apm.cache.model.ScreenLoadingCacheEntry
import ai.belmetor.apm.model.EventTimeMetricCapture

/**
 * Captures the loading stages of one screen and builds its screen loading from them.
 */
interface UiLoadingMetricHandler {
    fun canCaptureStage(stageId: Int): Boolean

    fun captureStage(stageId: Int, timeMetric: EventTimeMetricCapture)

    /** Ends the loading at the given time. */
    fun captureEventTime(timeMetric: EventTimeMetricCapture)

    /** @return the screen loading, or null when too few stages were captured */
    fun getScreenLoadingEntry(): ScreenLoadingCacheEntry?
}
