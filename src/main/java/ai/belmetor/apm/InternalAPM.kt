/*
 * Static entry points, marked JvmStatic for Java callers, that forward cross-platform APM calls to
 * one ApmFacade. The facade is built lazily with the internal logger on the first call to any
 * method and is shared afterwards. Every method other than sanitizer registration forwards its
 * arguments unchanged.
 */
package ai.belmetor.apm

import ai.belmetor.apm.configuration.cp.FeatureAvailabilityCallback
import ai.belmetor.apm.configuration.cp.RefreshRateCallback
import ai.belmetor.apm.configuration.cp.ToleranceValueCallback
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.logger.APMLogger
import ai.belmetor.apm.sanitization.AsyncSanitizer
import ai.belmetor.apm.screenrendering.models.cp.BelmetorScreenRenderingData
import ai.belmetor.apm.util.isCrossPlatform
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot

import android.view.Window

internal object InternalAPM {
    private val apmImplementation: ApmFacade by lazy { ApmFacade(ServiceLocator.getInternalLogger()) }

    /**
     * Callback overload; the other overload returns isFeatureAvailable's result directly.
     */
    @JvmStatic
    fun _isFeatureEnabledCP(feature: String, apiName: String, callback: FeatureAvailabilityCallback) =
        apmImplementation.checkFeatureAvailability(feature, apiName, callback)

    @JvmStatic
    fun _isFeatureEnabledCP(feature: String, apiName: String) =
        apmImplementation.isFeatureAvailable(feature, apiName)

    /**
     * Forwards the end timestamp along with the data, unlike the custom trace variant below, which
     * passes only the data.
     */
    @JvmStatic
    fun _endAutoUiTraceWithScreenRendering(
        screenRenderingData: BelmetorScreenRenderingData,
        endTimestampMus: Long
    ) {
        apmImplementation.reportScreenRenderingAt(screenRenderingData, endTimestampMus)
    }

    @JvmStatic
    fun _endCustomUiTraceWithScreenRenderingCP(screenRenderingData: BelmetorScreenRenderingData) {
        apmImplementation.postScreenRenderingData(screenRenderingData)
    }

    @JvmStatic
    fun _endScreenLoadingCP(timeStampMicro: Long, uiTraceId: Long) {
        apmImplementation.postScreenLoadingTimes(timeStampMicro, uiTraceId)
    }

    /**
     * Delegates the refresh-rate lookup for the given window; the result goes to
     * refreshRateCallback, not to a return value.
     */
    @JvmStatic
    fun _getDeviceRefreshRateCP(window: Window, refreshRateCallback: RefreshRateCallback) {
        apmImplementation.requestRefreshRate(window, refreshRateCallback)
    }

    /**
     * Returns nothing; the tolerance reaches the caller only through the callback, if the facade
     * invokes it.
     */
    @JvmStatic
    fun _getToleranceValueForScreenRenderingCP(callback: ToleranceValueCallback) {
        apmImplementation.checkFeatureTolerance(callback)
    }

    @JvmStatic
    fun _registerNetworkLogSanitizer(sanitizer: AsyncSanitizer<NetworkLogSnapshot>) {
        // Sanitizers are only added when isCrossPlatform is true; otherwise the sanitizer is
        // dropped and only a warning is logged.
        if (isCrossPlatform) {
            apmImplementation.addSanitizer(sanitizer)
        } else {
            APMLogger.logSDKWarning("sanitizer was not registered as it's not allowed to be registered from native app")
        }
    }

    /**
     * The manual variant identifies the screen by name, while _reportScreenLoadingCP below passes
     * a uiTraceId in third position; both hand over the stages map as is.
     */
    @JvmStatic
    fun _reportManualScreenLoadingCP(
        screenName: String,
        startTimeStampMicro: Long,
        durationMicro: Long,
        stages: Map<String, Long>
    ) {
        apmImplementation.postScreenLoadingSpan(
            screenName,
            startTimeStampMicro,
            durationMicro,
            stages
        )
    }

    @JvmStatic
    fun _reportScreenLoadingCP(
        startTimeStampMicro: Long,
        durationMicro: Long,
        uiTraceId: Long,
        stages: Map<String, Long>
    ) {
        apmImplementation.postScreenLoadingTimings(
            startTimeStampMicro,
            durationMicro,
            uiTraceId,
            stages
        )
    }

    /**
     * Delegates to reportCustomSpanTimes, passing screen name, timestamp and trace id in the order
     * they arrive.
     */
    @JvmStatic
    fun _startUiTraceCP(screenName: String, microTimeStamp: Long, traceId: Long) {
        apmImplementation.reportCustomSpanTimes(
            screenName,
            microTimeStamp,
            traceId
        )
    }
}
