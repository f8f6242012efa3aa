/*
 * Fills a UI trace's cache model at start and end and ties power and web-view listeners to the
 * trace's lifetime. initTrace registers the trace's power callback with the battery broadcast and,
 * from Lollipop on, the power-save broadcast, then copies init values and the current session id
 * into the cache model. endTrace writes end values, flushes the web-view handler, then calls
 * clearTrace, which unregisters the same callback and detaches the web-view handler. initTrace
 * must run first because elapsed time is measured from the startTimeMicro it sets.
 */
package ai.belmetor.apm.uitrace.handler

import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.handler.session.SessionHandler
import ai.belmetor.apm.uitrace.UiTraceContext
import ai.belmetor.apm.uitrace.model.UiTraceEndParams
import ai.belmetor.apm.uitrace.model.UiTraceInitParams
import ai.belmetor.apm.util.powermanagement.BatteryLevelChangeBroadcast
import ai.belmetor.apm.util.powermanagement.PowerManagementCallback
import ai.belmetor.apm.util.powermanagement.PowerSaveModeBroadcast
import ai.belmetor.apm.webview.webview_trace.manager.WebViewTraceController
import ai.belmetor.library.BuildFieldsProvider
import android.os.Build

internal class UiTraceStateHandler(
    private val batteryLevelChangeBroadcastProvider: DependencyProvider<BatteryLevelChangeBroadcast?>,
    private val powerSaveModeBroadcastProvider: DependencyProvider<PowerSaveModeBroadcast?>,
    private val webViewTraceManagerProvider: DependencyProvider<WebViewTraceController?>,
    private val sessionHandler: SessionHandler
) : TraceWrapperHandler {

    /**
     * Re-read on every access; register and unregister both consult it, so the power-save
     * broadcast is paired consistently.
     */
    private val isLollipopOrAbove: Boolean
        get() = BuildFieldsProvider.provideBuildVersion() >= Build.VERSION_CODES.LOLLIPOP

    private fun updateCacheModel(traceWrapper: UiTraceContext, endModel: UiTraceEndParams) {
        val cacheModel = traceWrapper.cacheModel
        cacheModel.apply {
            refreshRate = endModel.refreshRate
            // Stored end time becomes a duration: start 1_000_000 and end 1_250_000 give 250_000
            // µs.
            elapsedTimeMicro = endModel.elapsedTimeMicro - startTimeMicro
            // A null stored class name compares as empty, so it is replaced whenever the end value
            // differs.
            if (activityClassName.orEmpty() != endModel.activityClassName) {
                activityClassName = endModel.activityClassName
            }
            moduleName = endModel.moduleName
        }
    }

    override fun initTrace(traceWrapper: UiTraceContext, initModel: UiTraceInitParams) {
        registerPowerListeners(traceWrapper.powerManagementCallback)
        val cacheModel = traceWrapper.cacheModel
        cacheModel.apply {
            name = initModel.name
            screenTitle = initModel.screenTitle
            // Compute and cache session id at trace creation time
            val currentSession = sessionHandler.getCurrentSession()
            sessionId = currentSession?.id
            batteryLevel = initModel.batteryLevel
            powerSaveModeEnabled = initModel.isPowerSaveModeEnabled
            screenOrientation = initModel.screenOrientation
            timeStampMicros = initModel.timeStampMicros
            startTimeMicro = initModel.startTimeMicro
            isUserDefined = initModel.isUserDefined
        }
    }

    private fun unregisterPowerListeners(callback: PowerManagementCallback) {
        // A provider returning null skips that broadcast silently.
        batteryLevelChangeBroadcastProvider()?.unregister(
            callback
        )
        if (isLollipopOrAbove) {
            powerSaveModeBroadcastProvider()
                ?.unregister(callback)
        }
    }

    private fun registerPowerListeners(callback: PowerManagementCallback) {
        batteryLevelChangeBroadcastProvider()?.register(
            callback
        )
        if (isLollipopOrAbove) {
            powerSaveModeBroadcastProvider()?.register(
                callback
            )
        }
    }

    override fun endTrace(traceWrapper: UiTraceContext, endModel: UiTraceEndParams) {
        updateCacheModel(traceWrapper, endModel)
        // Flushing must precede clearTrace, which removes this handler from the controller.
        traceWrapper.webViewHandler?.flushTrace()
        clearTrace(traceWrapper)
    }

    override fun clearTrace(traceWrapper: UiTraceContext) {
        unregisterPowerListeners(traceWrapper.powerManagementCallback)
        // Nothing is removed when the trace has no web-view handler or the controller provider
        // yields null.
        traceWrapper.webViewHandler?.let {
            webViewTraceManagerProvider()
                ?.removeListener(it)
        }
    }
}
