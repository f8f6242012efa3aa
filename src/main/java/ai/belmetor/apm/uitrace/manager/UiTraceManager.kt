/*
 * Controls the UI trace feature according to configuration and platform. Each entry point either
 * queues its work on the executor or runs it inline, and wraps it in runSafe so failures are only
 * logged. Platform and config decide which callback objects get their own register call and are
 * added to the shared dispatcher. The two cached fields hold what is currently registered: ensure
 * methods fill them once, and clear methods unregister and empty them. Trace start, end and
 * rendering calls are forwarded to the cached handler.
 */
package ai.belmetor.apm.uitrace.manager

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.screenrendering.models.cp.BelmetorScreenRenderingData
import ai.belmetor.apm.uitrace.activitycallbacks.ActivityCallbackDispatcher
import ai.belmetor.apm.uitrace.activitycallbacks.UiTraceActivityCallback
import ai.belmetor.apm.uitrace.handler.CpUiTraceHandler
import ai.belmetor.apm.uitrace.repo.UiTraceRepository
import ai.belmetor.apm.uitrace.util.createUiTraceParams
import ai.belmetor.apm.util.device.DeviceStateProvider2
import ai.belmetor.apm.util.logNonFatal
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import android.content.Context
import java.util.concurrent.Executor

internal class UiTraceManager(
    private val compositeCallbacks: ActivityCallbackDispatcher,
    private val nativeHandlerProvider: DependencyProvider<*>,
    private val cpHandlerProvider: DependencyProvider<*>,
    private val customCallbacksProvider: DependencyProvider<*>,
    private val configurationProvider: ApmConfigurationProvider,
    private val executor: Executor,
    private val repo: UiTraceRepository,
    private val internalTrackingDelegate: BelmetorInternalTrackingDelegate,
    private val deviceStateProvider: DeviceStateProvider2,
    private val settingsManager: SettingsManager,
    private val logger: InternalLogger,
    private val contextProvider: DependencyProvider<*>
) : UiTraceFeature {

    /**
     * Activity callback registered in cross-platform mode. It is null until
     * ensureActivityCallbacks succeeds and again after clearActivityCallbacks, so the next enable
     * fetches a fresh one from the provider.
     */
    private var activityCallbacks: UiTraceActivityCallback? = null
    /**
     * Handler used by the trace forwarding methods. While it is null, startTrace, endTrace and
     * onScreenRenderingData do nothing.
     */
    private var traceHandler: CpUiTraceHandler? = null

    private fun isCustomTraceEnabled(): Boolean {
        // Custom traces need both the platform check and the config flag, so off cross-platform
        // this is false whatever the config says.
        return isCrossPlatform && configurationProvider.isCustomUiTraceEnabled()
    }

    private val currentTimeMicro: Long
        get() {
            val eventTimeMetricCapture = EventTimeMetricCapture()
            return if (isCrossPlatform) {
                eventTimeMetricCapture.microTime
            } else {
                eventTimeMetricCapture.timeStampMicro
            }
        }

    private val isCrossPlatform: Boolean
        get() {
            // Recomputed on every access, so a platform change in settings is seen by the next
            // call. The provider result must be a Context or the cast throws.
            val context = contextProvider() as Context
            return settingsManager.getEarlyCurrentPlatform(context) == 2
        }

    /** Runs [block] and logs any failure with [message]. */
    private inline fun runSafe(message: String, block: () -> Unit) {
        // The exception is swallowed after logging, and the block stops at the first throw. In
        // handleFeatureStateChanged, a failing setupFeature therefore also skips
        // bindCustomCallbacks.
        runCatching(block).exceptionOrNull()?.let { logger.logNonFatal(message, it) }
    }

    override fun onFeatureStateChanged() {
        executor.execute { handleFeatureStateChanged() }
    }

    private fun handleFeatureStateChanged() {
        runSafe("Error while handling UiTrace feature state changed") {
            setupFeature()
            bindCustomCallbacks()
        }
    }

    override fun initializeAsync() {
        executor.execute { initialize() }
    }

    /**
     * Runs on the calling thread; initializeAsync is the executor variant.
     */
    override fun initialize() {
        runSafe("Error while initializing Ui traces feature") {
            if (isCustomTraceEnabled()) {
                (customCallbacksProvider() as UiTraceActivityCallback?)?.let { unbindCallbacks(it) }
            }

            if (configurationProvider.isUiTraceEnabled()) {
                ensureActiveCallbacks()
            }
        }
    }

    private fun setupFeature() {
        if (configurationProvider.isUiTraceEnabled()) {
            ensureActiveCallbacks()
        } else {
            disableFeature()
        }
    }

    override fun endAllUiTraces() {
        // Read on the caller thread before queuing, so the end time is the moment of the call
        // rather than when the executor runs the task.
        val endTime = currentTimeMicro
        executor.execute { endAllUiTracesNow(endTime) }
    }

    private fun endAllUiTracesNow(endTime: Long) {
        runSafe("An error occurred while ending all UiTraces") {
            val currentActivity = internalTrackingDelegate.getCurrentActivity()
            // With no current activity no params can be built, so stored traces are left
            // untouched.
            currentActivity?.let {
                val params = it.createUiTraceParams(deviceStateProvider, endTime)
                repo.updateAllTraces(params)
            }
        }
    }

    override fun initializeSkipConfigCheck() {
        runSafe("Error while initializing Ui traces feature (skip config check)") {
            // Unlike initialize, the custom callback is registered on platform alone, without
            // checking the custom UI trace config flag.
            if (isCrossPlatform) {
                (customCallbacksProvider() as UiTraceActivityCallback?)?.let { unbindCallbacks(it) }
            }
            ensureActiveCallbacks()
        }
    }

    override fun startTrace(traceName: String, timeStampMicros: Long, startTimeMicro: Long) {
        traceHandler?.onScreenChanged(traceName, timeStampMicros, startTimeMicro)
    }

    override fun endTrace(traceName: String, timeStampMicros: Long, startTimeMicro: Long) {
        traceHandler?.handleScreenChanged(traceName, timeStampMicros, startTimeMicro)
    }

    override fun onScreenRenderingData(screenRenderingData: BelmetorScreenRenderingData, timeMicros: Long) {
        traceHandler?.stopTrace(timeMicros, screenRenderingData)
    }

    private fun bindCustomCallbacks(): UiTraceActivityCallback? {
        // Returns null when the provider has no custom callback. Otherwise it registers the
        // callback when custom traces are enabled and unregisters it when they are not, returning
        // it either way.
        return (customCallbacksProvider() as UiTraceActivityCallback?)?.let { customCallback ->
            if (isCustomTraceEnabled()) {
                unbindCallbacks(customCallback)
            } else {
                bindCallbacks(customCallback)
            }
        }
    }

    private fun ensureTraceHandler() {
        if (traceHandler == null) {
            // A null handler leaves the field null, so the next ensure call asks the provider
            // again.
            traceHandler = (cpHandlerProvider() as CpUiTraceHandler?)?.also { unbindCallbacks(it) }
        }
    }

    private fun ensureActivityCallbacks() {
        if (activityCallbacks == null) {
            // A null from the provider fails the non-null cast and throws here, and the calling
            // runSafe logs it.
            activityCallbacks = unbindCallbacks(nativeHandlerProvider() as UiTraceActivityCallback)
        }
    }

    private fun ensureActiveCallbacks() {
        // Only one of the two cached objects is set up per call: cross-platform gets the activity
        // callback, otherwise the trace handler.
        if (isCrossPlatform) {
            ensureActivityCallbacks()
        } else {
            ensureTraceHandler()
        }
    }

    private fun disableFeature() {
        clearActivityCallbacks()
        clearTraceHandler()
        // Stored traces are dropped only after both callbacks are unregistered.
        repo.clearAll()
    }

    private fun clearTraceHandler() {
        traceHandler?.let { handler ->
            bindCallbacks(handler)
        }
        traceHandler = null
    }

    /**
     * Calls register on the callback and adds it to the dispatcher, then returns it so callers can
     * cache it in one expression.
     */
    private fun unbindCallbacks(callback: UiTraceActivityCallback): UiTraceActivityCallback {
        callback.register()
        compositeCallbacks.addCallback(callback)
        return callback
    }

    /**
     * Reverse of unbindCallbacks: unregister first, then remove from the dispatcher.
     */
    private fun bindCallbacks(callback: UiTraceActivityCallback): UiTraceActivityCallback {
        callback.unregister()
        compositeCallbacks.removeCallback(callback)
        return callback
    }

    private fun clearActivityCallbacks() {
        activityCallbacks?.let { callback ->
            bindCallbacks(callback)
        }
        activityCallbacks = null
    }
}
