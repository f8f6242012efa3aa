/*
 * Holds the monitor's session and availability state. It turns session lifecycle, availability and
 * log events into calls on SessionMonitor, DataStore and the monitoring directory. Availability
 * gates per-session work: startSessionTask and onSessionEndedTask act only when isAvailable is
 * true, while handleAvailabilityChange either resumes a remembered session or tears everything
 * down. Starting monitoring sets the directory span, logs the session, subscribes to the
 * screenshots analytics bus, creates the span's ancestor directories and starts the store span, in
 * that order. The event-forwarding tasks pass straight to loggingMonitor without checking
 * availability.
 */
package ai.belmetor.library.sessionreplay.monitoring

import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.internal.filestore.AncestorDirectoryCreator
import ai.belmetor.library.internal.filestore.DeleteDirectoryOperation
import ai.belmetor.library.internal.filestore.DirectoryProvider
import ai.belmetor.library.internal.filestore.OperationScopeBuilder
import ai.belmetor.library.internal.filestore.SpanDirectorySelector
import ai.belmetor.library.logscollection.LogsCollector
import ai.belmetor.library.screenshot.analytics.AnalyticsEvent
import ai.belmetor.library.screenshot.subscribers.ScreenshotsAnalyticsEventBus
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.model.SessionLog
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.threading.OrderedExecutorService

/*
 * Orchestrates the session replay monitoring components: the logging monitor, the data store and
 * the garbage collector. Every call is scheduled as a task on the ordered executor, so all
 * monitoring tasks run in a serial order.
 */
internal class SessionReplayMonitor(
    private val executor: OrderedExecutorService,
    private val loggingMonitor: SessionMonitor,
    private val dataStore: DataStore,
    private val directoryFactory: DirectoryProvider<MonitoringDirectory>,
    private val screenshotsAnalyticsEventBus: ScreenshotsAnalyticsEventBus,
    configurationsProvider: SessionReplayConfigurations,
    garbageCollector: LogsCollector
) : SessionMonitoringHub {

    /**
     * Three states: null until initializeComponents runs, then true or false. Checks use == true,
     * so null behaves as unavailable. handleAvailabilityChange compares against null too:
     * setAvailability(false) while null stores false and still runs shutdownMonitoring.
     */
    private var isAvailable: Boolean? = null
    /**
     * Kept even when monitoring is unavailable, so a later switch to available can start
     * monitoring mid-session. It is cleared on session end and on SR disable.
     */
    private var sessionId: String? = null
    /**
     * At most one live subscription. startMonitoringSession reuses it, and only
     * disposeSubscription clears it.
     */
    private var subscription: IBGDisposable? = null
    private var currentDirectory: MonitoringDirectory? = null

    /*
    Asynchronous bootstrapping:
    1- Store a reference to the initial availability
    2- Store a reference to the current directory and initialize the data store with it (if not null)
    3- Invoke the garbage collector
    * */
    init {
        executor.execute(EXECUTOR_TAG) { initializeComponents(configurationsProvider, garbageCollector) }
    }

    /*_________________________________
    Scheduleable Tasks
    *__________________________________
    * */
    private fun initializeComponents(
        configurationsProvider: SessionReplayConfigurations,
        garbageCollector: LogsCollector
    ) {
        isAvailable = configurationsProvider.isMonitoringAvailable

        // When the provider returns null, the store is never initialized here and currentDirectory
        // stays null.
        this.directoryFactory.invoke()?.let {
            currentDirectory = it
            dataStore.initializeStore(it)
        }

        logDWithThreadName("[Monitoring] Invoking garbage collector", LOG_TAG)
        garbageCollector.invoke()
    }

    private fun onSessionEndedTask() {
        logDWithThreadName("[Monitoring] Session ended", LOG_TAG)
        sessionId = null
        if (isAvailable == true) {
            // The span is cleared only when available, but sessionId is dropped unconditionally
            // above, so a later availability change will not restart this session.
            currentDirectory = directoryFactory.apply { setCurrentSpanId(null) }.invoke()
            dataStore.endRunningSpan()
            loggingMonitor.shutdown()
        }
    }

    private fun disposeSubscription() {
        subscription?.dispose()
        // Nulling the field lets the next startMonitoringSession subscribe again instead of
        // reusing the disposed handle.
        subscription = null
    }

    private fun shutdownMonitoring() {
        logDWithThreadName("[Monitoring] Shutting down monitoring components", LOG_TAG)
        loggingMonitor.shutdown()
        disposeSubscription()
        // Waits for the store's shutdown task. Its directory deletion then finishes before the
        // span is cleared here and the span-less directory returned by the provider is deleted.
        dataStore.shutdown().get()
        currentDirectory = directoryFactory.apply { setCurrentSpanId(null) }.invoke()
        currentDirectory?.let {
            DeleteDirectoryOperation().invoke(it)
        }
    }

    private fun startSessionTask(sessionId: String) {
        this.sessionId = sessionId
        logDWithThreadName("[Monitoring] New session $sessionId started", LOG_TAG)

        if (isAvailable == true) {
            startMonitoringSession(sessionId)
        }
    }

    private fun cleanseTask() {
        logDWithThreadName(
            "[Monitoring] Cleansing monitoring data",
            LOG_TAG
        )
        dataStore.cleanse()
    }

    private fun setAvailabilityTask(isAvailable: Boolean) {
        handleAvailabilityChange(isAvailable)
    }

    private fun recordLogTask(log: SessionLog, orientation: Int) {
        loggingMonitor.recordLogStatus(log, orientation)
    }

    private fun logThrowableTask(throwable: Throwable) {
        loggingMonitor.recordError(throwable)
    }

    private fun forwardIntEventTask(orientation: Int) {
        loggingMonitor.recordScreenshotStatus(orientation)
    }

    private fun applyConfigurationsTask(configurations: SRCapabilityCodes) {
        loggingMonitor.applyConfigurations(configurations)
    }

    private fun forwardEventTask(event: AnalyticsEvent) {
        loggingMonitor.onNewEvent(event)
    }

    private fun handleAvailabilityChange(isAvailable: Boolean) {

        logDWithThreadName(
            """
            [Monitoring] Handling configurations:
            Current availability: ${this.isAvailable}
            New availability: $isAvailable
        """.trimIndent(),
            LOG_TAG
        )

        // Repeated calls with the same value do nothing, so duplicate availability updates do not
        // restart or re-shut monitoring.
        if (isAvailable != this.isAvailable) {
            this.isAvailable = isAvailable

            if (!isAvailable) {
                shutdownMonitoring()
                return
            }

            // When switched on mid-session, monitoring starts for the remembered session; with no
            // session, it waits for onSessionStarted.
            sessionId?.let {
                startMonitoringSession(it)
            }
        }
    }

    private fun startMonitoringSession(it: String) {
        logDWithThreadName("[Monitoring] Initializing monitoring components", LOG_TAG)

        // Sets the span on the shared provider before invoking it. requireNotNull below throws
        // IllegalArgumentException if the provider returns no directory.
        currentDirectory = directoryFactory.apply { setCurrentSpanId(it) }.invoke()
        loggingMonitor.log(it)
        // Ending a session does not dispose the subscription, so the elvis keeps a new session
        // from subscribing a second time.
        subscription = subscription ?: screenshotsAnalyticsEventBus.subscribe(this@SessionReplayMonitor)

        val directory = requireNotNull(currentDirectory)
        // Ancestor directories for the span are created first, so the store's startSpan task finds
        // them when it creates the analytics file.
        OperationScopeBuilder(AncestorDirectoryCreator())
            .onSpan(SpanDirectorySelector())
            .execute(directory)
        dataStore.startSpan(it)
    }

    private fun onSrDisabledTask() {
        logDWithThreadName("[Monitoring] SR got disabled", LOG_TAG)
        // Unlike setAvailability(false), this leaves isAvailable unchanged but forgets the
        // session. Enabling again later will not resume it.
        sessionId = null
        shutdownMonitoring()
    }

    /*_________________________________
    Overriden Functions
    *__________________________________
    *
    * Each function schedules its task on the ordered executor.
    * */

    override fun onSessionStarted(sessionId: String) {
        executor.execute(EXECUTOR_TAG) { startSessionTask(sessionId) }
    }

    override fun onSessionEnded() {
        executor.execute(EXECUTOR_TAG) { onSessionEndedTask() }
    }

    override fun setAvailability(isAvailable: Boolean) {
        executor.execute(EXECUTOR_TAG) {
            setAvailabilityTask(isAvailable)
        }
    }

    override fun applyConfigurations(configurations: SRCapabilityCodes) {
        executor.execute(EXECUTOR_TAG) {
            applyConfigurationsTask(configurations)
        }
    }

    override fun recordScreenshotStatus(orientation: Int) {
        executor.execute(EXECUTOR_TAG) {
            forwardIntEventTask(orientation)
        }
    }

    override fun recordError(throwable: Throwable) {
        executor.execute(EXECUTOR_TAG) {
            logThrowableTask(throwable)
        }
    }

    override fun recordLogStatus(log: SessionLog, orientation: Int) {
        executor.execute(EXECUTOR_TAG) {
            recordLogTask(log, orientation)
        }
    }

    override fun cleanse() {
        executor.execute(EXECUTOR_TAG) {
            cleanseTask()
        }
    }

    override fun onSrDisabled() {
        executor.execute(EXECUTOR_TAG) {
            onSrDisabledTask()
        }
    }

    override fun onNewEvent(event: AnalyticsEvent) {
        executor.execute(EXECUTOR_TAG) {
            forwardEventTask(event)
        }
    }

    companion object {
        private const val EXECUTOR_TAG = "sr-monitor-exec"
        private const val LOG_TAG = "BELMETOR-SR"
    }
}
