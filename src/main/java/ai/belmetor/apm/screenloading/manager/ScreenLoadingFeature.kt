package ai.belmetor.apm.screenloading.manager

import ai.belmetor.apm.model.EventTimeMetricCapture

/**
 * The screen loading feature: follows the configuration, captures the native loading stages and
 * takes the loadings a cross-platform SDK reports.
 */
interface ScreenLoadingFeature {
    /** Starts or stops the feature as the configuration says. */
    fun reconfigureAsync()

    fun start()

    fun startAsync()

    /** Stores the loadings in progress. */
    fun cacheTracesAsync()

    /** Stores the current cross-platform loading, once its UI trace was reported. */
    fun endScreenLoading()

    fun captureEventTimeMetric(instance: Class<*>?, eventTimeModel: EventTimeMetricCapture?)

    fun reportScreenLoadingTimesAsync(startTime: Long?, endTime: Long?)

    fun reportScreenLoadingMetrics(startTime: Long?, endTime: Long?, duration: Long?, uiStartLoadingSum: Map<*, *>?)

    fun reportNamedScreenLoading(screenName: String, screenTtid: Long?, screenTtfd: Long?, uiStartLoadingSum: Map<*, *>?)
}
