/*
 * Traces screens reported by a cross-platform layer: each accepted screen change ends the running
 * trace and starts one for the new name, and currentTraceName holds the running name.
 * onScreenChanged, onActivityPaused and onNewSessionStarted push their work onto the shared
 * executor and wrap it in runCatching, so failures are logged as non-fatal and not thrown;
 * handleScreenChanged and stopTrace run on the caller's thread. Traces start and stop through the
 * UiTraceRepository, and rendering data goes either through the rendering repository or through
 * the frame handler, depending on the current platform value.
 */
package ai.belmetor.apm.uitrace.handler

import ai.belmetor.apm.configuration.ApmConfigurationProvider
import ai.belmetor.apm.handler.session.SessionListenerDispatcher
import ai.belmetor.apm.handler.session.SessionObserver
import ai.belmetor.apm.logger.internal.InternalLogger
import ai.belmetor.apm.model.EventTimeMetricCapture
import ai.belmetor.apm.screenrendering.cache.ScreenRenderingFrameHandler
import ai.belmetor.apm.screenrendering.models.cp.BelmetorScreenRenderingData
import ai.belmetor.apm.screenrendering.repo.ScreenRenderingRepository
import ai.belmetor.apm.uitrace.activitycallbacks.UiTraceActivityCallback
import ai.belmetor.apm.uitrace.model.UiTraceInitParams
import ai.belmetor.apm.uitrace.repo.UiTraceRepository
import ai.belmetor.apm.uitrace.util.createUiTraceParams
import ai.belmetor.apm.uitrace.util.logScreenTraceEnd
import ai.belmetor.apm.uitrace.util.logScreenTraceStart
import ai.belmetor.apm.util.device.DeviceStateProvider2
import ai.belmetor.apm.util.logNonFatal
import ai.belmetor.apm.util.view.ViewUtils
import ai.belmetor.library.model.common.Session
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import android.app.Activity
import android.content.Context
import java.util.concurrent.Executor

internal class CpUiTraceHandler(
    private val internalTrackingDelegate: BelmetorInternalTrackingDelegate,
    private val executor: Executor,
    private val configurationProvider: ApmConfigurationProvider,
    private val repo: UiTraceRepository,
    private val logger: InternalLogger,
    private val deviceStateProvider: DeviceStateProvider2,
    private val screenRenderingRepo: ScreenRenderingRepository,
    private val screenRenderingSaveStrategy: ScreenRenderingFrameHandler,
) : UiTraceActivityCallback,
    SessionObserver {
    /**
     * Empty until the first accepted screen change and never cleared after that, so every later
     * screen change takes the restart path.
     */
    private var currentTraceName: String = ""

    /**
     * Rejects null, empty and whitespace-only names, and rejects every name while cross-platform
     * UI tracing is disabled in configuration.
     */
    private fun canTrace(traceName: String?): Boolean =
        !traceName.isNullOrBlank() && configurationProvider.isCpUiTraceEnabled

    private fun startTrace(
        traceName: String,
        timeStampMicro: Long,
        startTimeMicro: Long,
    ) {
        // A missing activity only logs a warning; no trace starts, but handleScreenChanged still
        // records the name as current.
        var currentActivity = internalTrackingDelegate.getCurrentActivity()
        if (currentActivity == null) {
            logger.logWarning("Can not trace the current screen because Activity is null")
        }

        // An ignored activity is treated like a missing one, so neither a trace nor a rendering
        // capture starts for it.
        currentActivity?.let {
            if (ViewUtils.isActivityIgnored(it)) currentActivity = null
        }

        currentActivity?.let {
            // The trace id comes from the caller's startTimeMicro, while the model's timestamp and
            // start time both take timeStampMicro. For example, startTimeMicro 5000 and
            // timeStampMicro 5200 give id 5000 and start 5200.
            val traceModel =
                createTraceModel(
                    traceId = startTimeMicro,
                    timeStampMicros = timeStampMicro,
                    activity = it,
                    name = traceName,
                )
            repo.startTrace(traceName, traceModel)

            logger.logScreenTraceStart(traceName)

            // screen rendering is only captured on platform 4
            if (SettingsManager.getInstance().currentPlatform == 4 &&
                configurationProvider.isScreenRenderingEnabled
            ) {
                // The capture is keyed by the trace name and tagged with startTimeMicro as its UI
                // trace id; updateTrace later closes it by the same name.
                val window = it.window
                screenRenderingRepo.startCapture(
                    keyIdentifier = traceName,
                    window = window,
                    screenName = traceName,
                    startTimeStamp = timeStampMicro,
                    startTimeInMicros = timeStampMicro,
                    uiTraceId = startTimeMicro,
                )
            }
        }
    }

    override fun unregister() {
        // Dispatcher failures are logged as non-fatal and swallowed, so unregistering never throws
        // to the caller.
        runCatching { SessionListenerDispatcher.removeListener(this) }.onFailure {
            logger.logNonFatal(
                message = "error while unregistering cp ui trace handler as SessionObserver",
                throwable = it,
            )
        }
    }

    override fun register() {
        runCatching { SessionListenerDispatcher.addListener(this) }.onFailure {
            logger.logNonFatal(
                message = "error while registering cp ui trace handler as SessionObserver",
                throwable = it,
            )
        }
    }

    /**
     * stopTrace closes the trace named by currentTraceName, so this must run before
     * handleScreenChanged replaces that field with the new name.
     */
    private fun restartTrace(
        traceName: String,
        timeStampMicro: Long,
        startTimeMicro: Long,
    ) {
        stopTrace(timeStampMicro)
        startTrace(traceName, timeStampMicro, startTimeMicro)
    }

    /**
     * Runs on the calling thread and does not check canTrace. When data is given, the platform 8
     * branch of updateTrace saves it against the stopped trace.
     */
    fun stopTrace(
        timeStampMicro: Long,
        data: BelmetorScreenRenderingData? = null,
    ) {
        var currentActivity = internalTrackingDelegate.getCurrentActivity()
        if (currentActivity == null) {
            logger.logWarning("Can not stop tracing the current screen because Activity is null")
        }

        currentActivity?.let {
            if (ViewUtils.isActivityIgnored(it)) currentActivity = null
        }

        currentActivity?.let {
            updateTrace(
                traceName = currentTraceName,
                activity = it,
                timeStampMicro = timeStampMicro,
                data = data,
            )
        }
    }

    fun onScreenChanged(
        traceName: String?,
        timeStampMicro: Long,
        startTimeMicro: Long,
    ) {
        // Hands the work to the shared executor, which is where handleScreenChanged reads and
        // writes currentTraceName.
        executor.execute {
            handleScreenChanged(traceName, timeStampMicro, startTimeMicro)
        }
    }

    fun handleScreenChanged(
        traceName: String?,
        timeStampMicro: Long,
        startTimeMicro: Long,
    ) {
        runCatching {
            if (traceName == null) return@runCatching
            if (!canTrace(traceName)) return@runCatching
            // Example: with Home running and Cart arriving at 2000, Home is stopped at 2000, Cart
            // is started at 2000 and the field becomes Cart.
            if (currentTraceName.isNotBlank()) {
                // update the current trace and start a new one
                restartTrace(traceName, timeStampMicro, startTimeMicro)
            } else {
                // start a new one
                startTrace(traceName, timeStampMicro, startTimeMicro)
            }

            // Set even when startTrace found no usable activity, so the next screen change or
            // pause acts on this name.
            currentTraceName = traceName
        }.onFailure {
            logger.logNonFatal(
                message = "Error while handling cp screen changed while starting ui trace for $traceName",
                throwable = it,
            )
        }
    }

    private fun createTraceModel(
        traceId: Long,
        timeStampMicros: Long,
        activity: Activity,
        name: String,
    ): UiTraceInitParams {
        // Device state is read from the activity at start time; the matching end values come from
        // createUiTraceParams in updateTrace.
        val batteryLevel = deviceStateProvider.getBatteryLevel(activity)
        val powerSaveMode = deviceStateProvider.isPowerSaveModeEnabled(activity as Context)
        val screenOrientation = deviceStateProvider.getScreenOrientation(activity)
        return UiTraceInitParams(
            traceId = traceId,
            timeStampMicros = timeStampMicros,
            startTimeMicro = timeStampMicros,
            batteryLevel = batteryLevel,
            isPowerSaveModeEnabled = powerSaveMode,
            screenOrientation = screenOrientation,
            name = name,
            screenTitle = name,
            isUserDefined = false,
        )
    }

    override fun onActivityPaused(
        activity: Activity,
        timeMetric: EventTimeMetricCapture,
    ) = executor.execute {
        runCatching {
            // On platform value 8 a pause does nothing, so traces there end only through stopTrace
            // or the next screen change. On other values the running trace is stopped at the pause
            // time, provided canTrace passes and the activity is not ignored.
            if (SettingsManager.getInstance().currentPlatform == 8) {
                return@runCatching
            }
            var currentActivity = activity.takeIf { canTrace(currentTraceName) }

            if (currentActivity == null) return@runCatching

            currentActivity = activity.takeIf { !ViewUtils.isActivityIgnored(it) }
            currentActivity?.let {
                updateTrace(
                    traceName = currentTraceName,
                    activity = it,
                    timeStampMicro = timeMetric.timeStampMicro,
                    data = null,
                )
            }
        }.onFailure {
            logger.logNonFatal(
                message = "error while handling cp ui trace $currentTraceName at onActivityPaused",
                throwable = it,
            )
        }
    }

    private fun updateTrace(
        traceName: String,
        activity: Activity,
        timeStampMicro: Long,
        data: BelmetorScreenRenderingData?,
    ) {
        // Frame data is saved only when the repository returned a stopped trace and data was
        // supplied; it is saved with that trace's start time and end timestamp.
        if (SettingsManager.getInstance().currentPlatform == 8) {
            val traceModel =
                repo.stopTrace(
                    traceName,
                    activity.createUiTraceParams(
                        deviceStateProvider,
                        timeStampMicro,
                    ),
                )

            traceModel?.let {
                data?.let {
                    screenRenderingSaveStrategy.saveFrameData(
                        it,
                        traceModel.startTimeMicro,
                        traceModel.timeStampMicros,
                    )
                }

                logger.logScreenTraceEnd(traceName, it)
            }
        } else {
            // The capture is updated with the stop time before the trace stops, and it is removed
            // and saved only when the repository actually returned a stopped trace.
            screenRenderingRepo.updateCapture(traceName, traceName, timeStampMicro, null)

            val traceModel =
                repo.stopTrace(
                    traceName,
                    activity.createUiTraceParams(
                        deviceStateProvider,
                        timeStampMicro,
                    ),
                )
            traceModel?.let {
                screenRenderingRepo.removeAndSave(traceName)

                logger.logScreenTraceEnd(traceName, it)
            }
        }
    }

    override fun onNewSessionStarted(
        runningSession: Session,
        session: Session?,
    ) {
        // Only runningSession's id is used and the second session argument is ignored; nothing is
        // ended while cross-platform UI tracing is disabled.
        executor.execute {
            runCatching {
                if (!configurationProvider.isCpUiTraceEnabled) {
                    return@runCatching
                }

                repo.endSession(runningSession.id)
            }.onFailure {
                logger.logNonFatal(
                    message = "error while handling cp ui traces on new session start",
                    throwable = it,
                )
            }
        }
    }
}
