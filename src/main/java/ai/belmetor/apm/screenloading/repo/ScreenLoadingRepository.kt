package ai.belmetor.apm.screenloading.repo

import ai.belmetor.apm.model.EventTimeMetricCapture

/**
 * The native screen loadings in progress, one per screen name, with their captured stages.
 */
internal interface ScreenLoadingRepository {
    fun startScreenLoadingIfAbsent(screenName: String, startTime: Long)

    fun startScreenLoading(screenName: String, startTime: Long)

    /** Stores the screen's loading when its stages are valid, and forgets it. */
    fun endScreenLoading(screenName: String)

    fun captureEventTime(screenName: String, timeMetric: EventTimeMetricCapture)

    fun captureEventTimeMetric(screenName: String, timeMetric: EventTimeMetricCapture, stageId: Int)

    /** @return whether a loading is in progress for the screen */
    fun captureEventTimeMetricIfPresent(screenName: String, timeMetric: EventTimeMetricCapture): Boolean

    fun clear()

    /** Stores every loading in progress whose stages are valid, and forgets them all. */
    fun flush()
}
