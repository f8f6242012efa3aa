/*
 * Drives one user-defined UI trace at a time. startUiTrace fills a trace from the activity and
 * device state, inserts it for an id, and registers for battery and power-save changes. endUiTrace
 * measures the duration, finishes the screen rendering capture or saves the given frames, updates
 * the stored trace and trims the cache. The running trace, its activity and its start capture are
 * set together and cleared together, and start and end both run under the handler's lock.
 */
package ai.belmetor.apm.handler.uitrace.customuitraces

import ai.belmetor.apm.cache.model.TraceCacheModel
import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.screenrendering.cache.ScreenRenderingFrameHandler
import ai.belmetor.apm.screenrendering.models.cp.BelmetorScreenRenderingData
import ai.belmetor.apm.screenrendering.repo.ScreenRenderingRepository
import ai.belmetor.apm.uitrace.activitycallbacks.UiTraceActivityCallback
import ai.belmetor.apm.util.device.DeviceStateProvider2
import ai.belmetor.apm.util.powermanagement.BatteryLevelChangeBroadcast
import ai.belmetor.apm.util.powermanagement.PowerManagementCallback
import ai.belmetor.apm.util.powermanagement.PowerSaveModeBroadcast
import android.app.Activity
import android.os.Looper

/**
 * Runs the custom UI traces. A trace is stored when it starts (its id keys its screen rendering)
 * and again when it ends with its duration; starting a trace ends the running one, and so does its
 * activity pausing. While it runs, the lowest battery level seen and any switch to power saving are
 * kept. A session keeps at most the configured number of UI traces.
 */
internal class CustomUiTraceHandler(
    private val powerSaveModeBroadcast: PowerSaveModeBroadcast,
    private val batteryLevelBroadcast: BatteryLevelChangeBroadcast,
    private val deviceStateProvider: DeviceStateProvider2,
    private val configurationProvider: ApmConfigurationProvider,
    private val logger: InternalLogger,
    private val screenRenderingRepository: ScreenRenderingRepository,
    private val screenRenderingFrameHandler: ScreenRenderingFrameHandler?,
) : CustomUiTraceManager, UiTraceActivityCallback, PowerManagementCallback {

    /**
     * Volatile because getCurrentUiTrace and the power callbacks read it without taking the lock.
     */
    @Volatile
    private var currentTrace: TraceCacheModel? = null
    private var traceActivity: Activity? = null
    private var traceStart: EventTimeMetricCapture? = null

    override fun getCurrentUiTrace(): TraceCacheModel? = currentTrace

    @Synchronized
    override fun startUiTrace(name: String, activity: Activity, looper: Looper?) {
        // A running trace is ended first, with no rendering data, so two traces never overlap; the
        // JVM lock is reentrant, so this nested synchronized call is allowed.
        currentTrace?.let { endUiTrace(activity, looper, null) }
        val start = EventTimeMetricCapture()
        val trace = TraceCacheModel().apply {
            this.name = name
            sessionId = ServiceLocator.getSessionHandler().getCurrentSession()?.id
            screenTitle = activity.javaClass.simpleName
            activityClassName = activity.javaClass.name
            batteryLevel = deviceStateProvider.getBatteryLevel(activity)
            // The limit starts as the starting battery level, and applyLimit only ever lowers it.
            limit = batteryLevel
            powerSaveModeEnabled = deviceStateProvider.isPowerSaveModeEnabled(activity)
            screenOrientation = deviceStateProvider.getScreenOrientation(activity)
            refreshRate = deviceStateProvider.getRefreshRate(activity)
            timeStampMicros = start.timeStampMicro
            startTimeMicro = start.microTime
            isUserDefined = true
        }
        trace.id = ServiceLocator.getUiTraceCache().insertTrace(trace)
        currentTrace = trace
        traceActivity = activity
        traceStart = start
        batteryLevelBroadcast.register(this)
        powerSaveModeBroadcast.register(this)
        // Rendering is captured only when the insert gave a real id, because the capture key and
        // the saved frames are both tied to that id.
        if (configurationProvider.isScreenRenderingEnabled() && trace.id != -1L) {
            screenRenderingRepository.startCapture(captureKey(trace), activity.window, name, trace.timeStampMicros, trace.startTimeMicro, trace.id)
        }
        logger.logDebug("Custom UI Trace \"$name\" has started.")
    }

    @Synchronized
    override fun endUiTrace(activity: Activity, looper: Looper?, data: BelmetorScreenRenderingData?) {
        val trace = currentTrace ?: return
        // Without a start capture there is no duration to measure, so the trace is left as it is.
        val start = traceStart ?: return
        val end = EventTimeMetricCapture()
        batteryLevelBroadcast.unregister(this)
        powerSaveModeBroadcast.unregister(this)
        trace.elapsedTimeMicro = end.getDurationMicroStartingFrom(start)
        // Rendering data passed in is saved as this trace's frames; otherwise the capture begun at
        // start, found again by the same key, is removed and ended now.
        if (data != null) {
            screenRenderingFrameHandler?.saveFrameData(data, trace.id, trace.timeStampMicros)
        } else if (configurationProvider.isScreenRenderingEnabled()) {
            screenRenderingRepository.removeAndEndCapture(captureKey(trace), end.timeStampMicro, end.microTime)
        }
        val cache = ServiceLocator.getUiTraceCache()
        cache.updateTrace(trace)
        // A trace without a session is neither counted for a session nor trimmed per session; the
        // overall trim below still applies to it.
        trace.sessionId?.let { sessionId ->
            ServiceLocator.getSessionCache()?.addUiTraceCount(sessionId, 1)
            cache.trimSessionTraces(sessionId, configurationProvider.getMaxUiTracesPerSession())
        }
        cache.trimTraces(configurationProvider.getMaxUiTracesCount())
        currentTrace = null
        traceActivity = null
        traceStart = null
        logger.logDebug("Custom UI Trace \"${trace.name}\" has ended after ${trace.elapsedTimeMicro} µs.")
    }

    override fun onActivityPaused(activity: Activity, timeMetric: EventTimeMetricCapture) {
        // The activities are compared by identity, so a pause of any other activity, even another
        // instance of the same class, leaves the trace running.
        if (activity === traceActivity) endUiTrace(activity, Looper.myLooper(), null)
    }

    override fun applyLimit(limit: Int) {
        // A negative limit counts as unset, so the first level reported replaces it; for example,
        // a limit of 80 becomes 75 after 75, then stays 75 after 78.
        currentTrace?.let { if (it.limit < 0 || limit < it.limit) it.limit = limit }
    }

    override fun onLowPowerModeChanged(isActive: Boolean) {
        // Only a switch on is recorded; turning power saving off later doesn't clear the flag.
        if (isActive) currentTrace?.isLowPowerModeEnabled = true
    }

    private fun captureKey(trace: TraceCacheModel) = "custom-ui-trace-" + trace.id
}
