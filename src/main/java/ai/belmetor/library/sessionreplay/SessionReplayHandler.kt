/*
 * Drives session replay recording through the SDK session lifecycle. It reacts to core SDK events,
 * runtime configuration changes and sync results by starting, ending, finalizing or deleting
 * recorded sessions. Each public entry point, and the sync bus callback, wraps its work in a small
 * Runnable queued on the shared ordered executor under one key. Each wrapper catches failures,
 * then reports and logs them. The mutable fields are written from those tasks. A session starts on
 * a foreground V3 start and ends on V3 finish; older RUNNING sessions are finalized to OFFLINE,
 * then marked for sync or deleted according to sync results.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.InstabugNetworkJob
import ai.belmetor.library.OnSessionReplayLinkReady
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.V3SessionSyncResultEventBus
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.model.v3Session.IBGSessionMapper
import ai.belmetor.library.sessionV3.manager.SessionV3Manager
import ai.belmetor.library.sessionV3.model.SessionIdsModel
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.configurations.asReproConfigurationsProvider
import ai.belmetor.library.sessionreplay.monitoring.SRCapabilityCodes
import ai.belmetor.library.sessionreplay.monitoring.SessionFinalizeException
import ai.belmetor.library.sessionreplay.monitoring.SessionMonitoringHub
import ai.belmetor.library.sessionreplay.recorder.SessionRecorder
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.extenstions.logVerbose
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService
import ai.belmetor.library.visualusersteps.ReproCapturingProxy
import java.util.concurrent.Future

/**
 * Implements the delegate by turning each call into a queued task. The constructor itself queues
 * the initial subscription check, so creating an instance already puts work on the executor.
 */
internal class SessionReplayHandler(private val dependencies: SessionReplayDependencies) : SessionReplayDelegate {
    /**
     * Records whether session replay was active when the latest foreground V3 session started. It
     * is captured before startNewSession runs and is fed to the monitoring capability codes
     * together with the current configurations.
     */
    private var featureEnabledAtStart = false
    private val configurations: SessionReplayConfigurations = dependencies.configurations
    private val syncEventBus: V3SessionSyncResultEventBus = dependencies.syncEventBus
    private val networkJob: InstabugNetworkJob = dependencies.networkJob
    private val capturingProxy: ReproCapturingProxy = dependencies.reproCapturingProxy
    private val monitor: SessionMonitoringHub = dependencies.monitoringHub
    /**
     * Receives the new active state each time feature configurations are handled, whether the
     * feature ended up enabled or disabled.
     */
    private val syncStateHolder: BooleanListener = dependencies.callback
    private val sessionInitializer: Action = dependencies.action
    private val fileOperation: FileOperation<List<SessionReplayDirectory>, List<*>> = dependencies.fileOperation
    private val sessionCleaner: LoggingController = dependencies.writer
    private val sessionStore: SessionStore = dependencies.sessionStore

    /**
     * Holds the current span id and runs file operations on session directories. startSession
     * treats a non-null current span directory as a session that is already running.
     */
    private val spanManager: SessionDirectoryManager =
        dependencies.sessionHub

    /**
     * Set to "startTime-partialId" when a session starts and cleared when it ends or the feature
     * is disabled. A null value makes buildSessionLink return null.
     */
    private var compositeId: String? = null
    /**
     * Non-null while subscribed to sync results. SyncSubscribeTask checks it, so repeated
     * subscribe requests never create a second subscription.
     */
    private var syncSubscription: IBGDisposable? = null
    /**
     * The screenshot recorder of the running session, or null. startReproScreenshots will not
     * start another recorder while this is set.
     */
    private var reproRecorder: SessionRecorder? = null
    /**
     * Only the most recently passed future is kept. endRunningSession blocks on it and then clears
     * it.
     */
    private var pendingLogFuture: Future<*>? = null
    private val executor: OrderedExecutorService = dependencies.executor

    init {
        // Subscribes to sync results only if, when this task runs, the feature is active and V3
        // sessions are enabled. Otherwise subscribing waits for a later configuration change.
        executor.execute(
            EXECUTOR_TAG,
            InitTask(
                executor,
                TAG,
                "Something went wrong while Initializing SRDelegate",
                this
            )
        )
    }

    /**
     * Only FeaturesFetched, ReproState and V3Session events are acted on. Any other event runs as
     * an empty task.
     */
    override fun onNewEvent(event: IBGSdkCoreEvent) {
        executor.execute(
            EXECUTOR_TAG,
            SdkEventTask(
                executor,
                TAG,
                "Failure while handling new event",
                event,
                this
            )
        )
    }

    override fun updateConfigurations() {
        executor.execute(
            EXECUTOR_TAG,
            FeatureConfigChangeTask(
                executor,
                TAG,
                "Failure while handling runtime configurations",
                this
            )
        )
    }

    /**
     * A second call before the session ends overwrites the earlier future, so only the later one
     * is waited on.
     */
    override fun processFuture(future: Future<*>) {
        executor.execute(
            EXECUTOR_TAG,
            PendingLogTask(
                executor,
                TAG,
                "Failure while setting pending log",
                this,
                future
            )
        )
    }

    /**
     * The listener is called from an executor task and receives null when no session link is
     * configured or no session is running.
     */
    override fun setLinkReadyListener(onSessionReplayLinkReady: OnSessionReplayLinkReady) {
        executor.execute(
            EXECUTOR_TAG,
            SessionLinkTask(
                executor,
                TAG,
                "Error while getting running session composite id",
                onSessionReplayLinkReady,
                this
            )
        )
    }

    /**
     * Exposed so that EndRunningSessionTask can release and clear the recorder from its own task.
     */
    fun currentRecorder(): SessionRecorder? {
        return reproRecorder
    }

    fun updateRecorder(sessionReplayScreenShotRecorder: SessionRecorder?) {
        reproRecorder = sessionReplayScreenShotRecorder
    }

    private class InitTask(
        val taskExecutor: OrderedExecutorService,
        val loggerTag: String,
        val errorMsg: String,
        val srDelegate: SessionReplayHandler
    ) : Runnable {
        override fun run() {
            // Configurations are read when the task runs, not when the handler was built.
            runCatching {
                if (srDelegate.configurations.isSessionReplayActive() && InstabugCore.isV3SessionEnabled()) {
                    srDelegate.subscribeSyncEvents()
                }
            }.onFailure { err ->
                val errorMessage = constructErrorMessage(
                    errorMsg,
                    err
                )

                InstabugCore.reportError(
                    err,
                    errorMessage
                )
                // As in every task wrapper here, the failure is reported and logged and the task
                // then returns normally, so the error does not escape to the executor.
                BelmetorSDKLogger.e(loggerTag, errorMessage, err)
            }
        }
    }

    private class SessionLinkTask(
        val taskExecutor: OrderedExecutorService,
        val loggerTag: String,
        val errorMsg: String,
        val callback: OnSessionReplayLinkReady,
        val srDelegate: SessionReplayHandler
    ) : Runnable {
        override fun run() {
            runCatching {
                // compositeId is read at run time, so a link request that runs after a session end
                // yields null.
                val link = srDelegate.buildSessionLink()
                callback.onSessionReplayLinkReady(link)
            }.onFailure { err ->
                val errorMessage = constructErrorMessage(
                    errorMsg,
                    err
                )

                InstabugCore.reportError(
                    err,
                    errorMessage
                )
                BelmetorSDKLogger.e(loggerTag, errorMessage, err)
            }
        }
    }

    /**
     * Builds the link from the configured base and the composite id. For example, base "B" and
     * compositeId "1700-42" give "B/1700-42?utm_source=sdk". If either value is null, the result
     * is null.
     */
    private fun buildSessionLink(): String? {
        val baseUrl = configurations.getSessionLink() ?: return null
        val sessionId = compositeId ?: return null
        return "$baseUrl/$sessionId?utm_source=sdk"
    }

    private class FeatureConfigChangeTask(
        val taskExecutor: OrderedExecutorService,
        val loggerTag: String,
        val errorMsg: String,
        val srDelegate: SessionReplayHandler
    ) : Runnable {

        override fun run() {
            runCatching {
                // runtime feature configurations changed
                "Feature configurations changed, processing new configurations".logVerbose(TAG)
                // Applies the configurations and then either brings the feature up or tears
                // everything down.
                srDelegate.handleFeatureConfigChanges()
            }.onFailure { err ->
                val errorMessage = constructErrorMessage(
                    errorMsg,
                    err
                )

                InstabugCore.reportError(
                    err,
                    errorMessage
                )
                BelmetorSDKLogger.e(loggerTag, errorMessage, err)
            }
        }
    }

    private class SdkEventTask(
        val taskExecutor: OrderedExecutorService,
        val loggerTag: String,
        val errorMsg: String,
        val ev: IBGSdkCoreEvent,
        val srDelegate: SessionReplayHandler
    ) : Runnable {
        override fun run() {
            runCatching {
                when (ev) {
                    is IBGSdkCoreEvent.FeaturesFetched -> {
                        // Only pushes monitoring availability; the recording state is not touched
                        // here.
                        srDelegate.dispatchMonitoringState()
                    }

                    is IBGSdkCoreEvent.ReproState -> {
                        // The map comes straight from the event and is applied on top of the
                        // current configurations.
                        srDelegate.handleReproConfigs(ev.modesMap)
                    }

                    is IBGSdkCoreEvent.V3Session ->
                        srDelegate.handleV3Session(ev)

                    else -> {
                        // no-op
                    }
                }
            }.onFailure { err ->
                val errorMessage = constructErrorMessage(
                    errorMsg,
                    err
                )

                InstabugCore.reportError(
                    err,
                    errorMessage
                )
                BelmetorSDKLogger.e(loggerTag, errorMessage, err)
            }
        }
    }

    private class SyncResultHandler(val srDelegate: SessionReplayHandler) :
        (SessionIdsModel) -> Unit {
        /**
         * Called by the event bus. The work is moved onto the executor so that sync results change
         * state through the same queue as the other tasks.
         */
        override fun invoke(ids: SessionIdsModel) {
            srDelegate.executor.execute(
                EXECUTOR_TAG,
                SyncResultTask(
                    srDelegate.executor,
                    TAG,
                    "Something went wrong while handling V3SessionSyncResult",
                    srDelegate,
                    ids
                )
            )
        }

        private class SyncResultTask(
            val taskExecutor: OrderedExecutorService,
            val loggerTag: String,
            val errorMsg: String,
            val srDelegate: SessionReplayHandler,
            val state: SessionIdsModel
        ) : Runnable {
            override fun run() {
                runCatching {
                    srDelegate.handleSyncResult(state)
                }.onFailure { err ->
                    val errorMessage = constructErrorMessage(
                        errorMsg,
                        err
                    )

                    InstabugCore.reportError(
                        err,
                        errorMessage
                    )
                    BelmetorSDKLogger.e(loggerTag, errorMessage, err)
                }
            }
        }
    }

    private class PendingLogTask(
        val taskExecutor: OrderedExecutorService,
        val loggerTag: String,
        val errorMsg: String,
        val srDelegate: SessionReplayHandler,
        val future: Future<*>
    ) : Runnable {
        override fun run() {
            runCatching {
                // Only stores the future; nothing waits on it until the running session ends.
                srDelegate.pendingLogFuture = future
            }.onFailure { err ->
                val errorMessage = constructErrorMessage(
                    errorMsg,
                    err
                )

                InstabugCore.reportError(
                    err,
                    errorMessage
                )
                BelmetorSDKLogger.e(loggerTag, errorMessage, err)
            }
        }
    }

    /**
     * Tagged RUNNING so that a later finalizeOldSessions call finds it and, once it is no longer
     * the current V3 session, retags it OFFLINE.
     */
    private fun createSessionEntry(ev: IBGSdkCoreEvent.V3Session.V3StartedInForeground): SRSessionMetadata {
        return SRSessionMetadata(
            ev.uuid,
            ev.startTime,
            ev.partialId,
            SR_SESSION_TAG_RUNNING
        )
    }

    /**
     * Calling this again does nothing while a recorder is held or while repro screenshots are
     * disabled.
     */
    private fun startReproScreenshots() {
        if (reproRecorder != null) {
            return
        }
        if (!configurations.isReproScreenshotsEnabled()) {
            return
        }

        // Takes the recorder from the dependencies. stopScreenshotRecorder and session teardown
        // clear the field, so a later call can start one again.
        val capturer = dependencies.recorder

        // start repro
        capturer.start()

        // keep an instance to control its lifecycle
        reproRecorder = capturer
    }

    /**
     * Removes every stored session whatever its tag, including a running one; it is called only on
     * the disabled path.
     */
    private fun cleanupDisabledSessions() {
        // try to delete old/disabled sessions
        val allSessions: List<String> =
            sessionStore.listAll().map { it.uuid }

        allSessions.forEach { id ->
            endSessionById(id)
        }
    }

    /**
     * Waits for the directory deletion to finish before removing the store entry, so the entry
     * goes only after its files' deletion completes. If the deletion throws, the entry stays and
     * the exception ends the caller's loop.
     */
    private fun endSessionById(id: String) {
        // cleanup target session from the store
        spanManager.submitOperation(SessionDirectoryDeleter(id)).get()
        sessionStore.delete(id)
    }

    /**
     * Re-reads the stored repro modes, if there are any, before the capturing proxy is
     * re-evaluated. This way the proxy sees configurations that include those modes.
     */
    private fun applyFeatureConfigurations() {
        val settings = SettingsManager.getInstance()
        settings.reproConfigurations?.getModesMap()?.let {
            configurations.handle(it)
        }
        capturingProxy.evaluate(configurations.asReproConfigurationsProvider())
    }

    private fun dispatchMonitoringState() {
        monitor.setAvailability(configurations.isMonitoringAvailable())
    }

    private fun handleFeatureConfigChanges() {
        "== Handling feature configuration changes".logVerbose(TAG)

        applyFeatureConfigurations()

        // Monitoring receives capability codes built from the just-updated configurations and the
        // start-time flag.
        val previousState = monitoringStateOf()
        monitor.applyConfigurations(previousState)

        val enabled = configurations.isSessionReplayActive()

        syncStateHolder.onChanged(enabled)

        val v3Enabled = InstabugCore.isV3SessionEnabled()
        // Both the feature and V3 sessions must be on. If either is off, the disabled branch runs
        // and deletes all stored sessions.
        if (enabled && v3Enabled) {
            // A recorder left from when screenshots were enabled is released first, so the next
            // call only resumes a recorder that is still allowed.
            if (!configurations.isReproScreenshotsEnabled()) {
                stopScreenshotRecorder()
            }

            resumeScreenshotRecorderIfAvailable()

            // feature enabled for current and future sessions
            subscribeSyncEvents()
            // The subscription above is only queued and happens in a later task, while
            // startSession and startReproScreenshots run now. startSession does nothing if a span
            // directory is already current.
            startSession()
            startReproScreenshots()
        } else { // sr disabled

            "== Feature is disabled, cleansing old files".logVerbose(TAG)
            // Clearing the composite id and span id makes link requests return null and lets
            // startSession begin afresh once the feature is re-enabled.
            compositeId = null
            spanManager.setCurrentSpanId(null)
            sessionCleaner.stop()
            monitor.onSrDisabled()
            // Blocks on each directory deletion in turn. A thrown failure ends this branch here,
            // so the unsubscribe and recorder stop below do not run in this pass.
            cleanupDisabledSessions()

            unsubscribeSyncEvents()
            stopScreenshotRecorder()
        }
    }

    private fun resumeScreenshotRecorderIfAvailable() {
        // Does nothing when no recorder is held.
        reproRecorder?.onStorageCheck()
    }

    private fun stopScreenshotRecorder() {
        // The recorder is released before the field is cleared, so a later startReproScreenshots
        // can create a new one.
        reproRecorder?.let { ResourceReleaser.release2(it) }
        reproRecorder = null
    }

    @Suppress("TooGenericExceptionCaught")
    private fun finalizeOldSessions() {
        // Failures are recorded on the monitor as SessionFinalizeException and then logged and
        // reported. They do not propagate to the caller.
        runCatching {
            "== Finalizing old sessions".logVerbose(TAG)
            // sessions in store
            val tracked: List<String> =
                sessionStore.listByTags(SR_SESSION_TAG_RUNNING).map { it.uuid }
            val currentId = SessionV3Manager.currentSession()?.id
            // Excludes the live V3 session. For example, tracked [a, b, c] with current session b
            // leaves [a, c]; with no current session, all three are finalized.
            val oldIds: List<String> = tracked.filterNot { it == currentId }

            val cleaner = MultiSessionOperation(oldIds, fileOperation)
            // Blocks until the directory manager has run the operation. Only the ids it returns
            // are retagged OFFLINE; a null result retags nothing, and those sessions stay RUNNING
            // for a later pass.
            val toBeSync = spanManager.submitOperation(cleaner).get()
            toBeSync?.forEach { id ->
                sessionStore.replace(id.toString(), SR_SESSION_TAG_OFFLINE)
            }
        }.onFailure { err ->
            monitor.recordError(SessionFinalizeException(err))
        }.runOrLogAndReport(
            "Error finalizing old SR sessions"
        )
    }

    /**
     * Built fresh on each call, so it reflects the configurations and the start flag as they are
     * at that moment.
     */
    private fun monitoringStateOf(): SRCapabilityCodes {
        return SRCapabilityCodes(
            configurations,
            featureEnabledAtStart
        )
    }

    /**
     * Only updates configurations, monitoring and the capturing proxy; sessions and the recorder
     * are left as they are.
     */
    private fun handleReproConfigs(configs: Map<Int, Int>) {
        "Repro configurations changed, processing new configurations".logVerbose(TAG)
        configurations.handle(configs)
        val previousState = monitoringStateOf()
        monitor.applyConfigurations(previousState)
        capturingProxy.evaluate(configurations.asReproConfigurationsProvider())
    }

    /**
     * Runs inside an executor task and blocks it until pending logs finish. If that future fails,
     * the error is logged and reported, the future is cleared and the end task is still queued.
     */
    private fun endRunningSession() {
        "Running session ended, waiting on pending logs".logVerbose(TAG)
        // wait for pending logs
        runCatching { pendingLogFuture?.get() }
            .runOrLogAndReport("Error waiting on pending SR logs")
        // Cleared even after a failed wait, so the next session end does not wait on this future
        // again.
        pendingLogFuture = null
        // Teardown is queued as its own task instead of running inline, and only after the wait on
        // pending logs has returned.
        executor.execute(
            EXECUTOR_TAG,
            EndRunningSessionTask(
                executor,
                TAG,
                "Failure while ending running session",
                this
            )
        )
    }

    private class EndRunningSessionTask(
        val taskExecutor: OrderedExecutorService,
        val loggerTag: String,
        val errorMsg: String,
        val srDelegate: SessionReplayHandler
    ) : Runnable {
        override fun run() {
            runCatching {
                "Ending running session".logVerbose(TAG)
                // Releases the recorder and then clears it through the accessors, in the same
                // order as stopScreenshotRecorder.
                srDelegate.currentRecorder()?.let { ResourceReleaser.release2(it) }
                srDelegate.updateRecorder(null)
                // Clearing the id makes later link requests return null until the next session
                // starts.
                srDelegate.compositeId = null
                srDelegate.sessionCleaner.stop()
                srDelegate.spanManager.setCurrentSpanId(null)
                srDelegate.monitor.onSessionEnded()
                // Runs last, after the span id is cleared. The just-ended session is finalized
                // with older ones unless V3 still reports it as the current session.
                srDelegate.finalizeOldSessions()
            }.onFailure { err ->
                val errorMessage = constructErrorMessage(
                    errorMsg,
                    err
                )

                InstabugCore.reportError(
                    err,
                    errorMessage
                )
                BelmetorSDKLogger.e(loggerTag, errorMessage, err)
            }
        }
    }

    private fun startSession() {
        // A current span directory means a session is already recording, so starting is skipped.
        val currentDir = spanManager.getCurrentSpanDirectory()
        if (currentDir != null) {
            "== A session already running, aborting session starting attempt".logVerbose(
                TAG
            )
            return
        }

        // A session whose start time is marked as background is skipped; only a foreground start
        // is mapped to a start event.
        val session = SessionV3Manager.currentSession()
            ?.takeUnless { it.startTime.isBackground() }

        val event = session?.let {
            IBGSessionMapper.getAsForegroundStartEvent(it)
        }

        if (event != null) {
            startNewSession(event)
        } else {
            "== Starting new session is not possible, v3 is not started".logVerbose(TAG)
        }
    }

    private fun startNewSession(ev: IBGSdkCoreEvent.V3Session.V3StartedInForeground) {
        "New session is starting".logVerbose(TAG)

        // Configurations are refreshed first, so the active check below uses the latest stored
        // modes.
        applyFeatureConfigurations()

        if (!configurations.isSessionReplayActive()) {
            "== Feature disabled, aborting starting process".logVerbose(TAG)
            return
        }
        // For example, startTime 1700 and partialId 42 give "1700-42", the id that session links
        // are later built from.
        compositeId = "${ev.startTime}-${ev.partialId}"
        monitor.onSessionStarted(ev.uuid)
        monitor.applyConfigurations(monitoringStateOf())
        // Monitoring and the directory manager learn the new session id before any file work is
        // submitted for it.
        spanManager.setCurrentSpanId(ev.uuid)

        val sizeCapture = SessionSizeCalculator()
        // The size calculation runs through the directory manager, and its future is handed to the
        // logging controller when it starts.
        val future = spanManager.runOnFilesDirectory(sizeCapture)

        sessionCleaner.start(future)

        // Runs before the new store entry is added below, so only earlier RUNNING sessions can be
        // finalized here.
        finalizeOldSessions()
        sessionInitializer.run()

        // update store
        sessionStore.addListener(createSessionEntry(ev))
        networkJob.start()
        startReproScreenshots()
    }

    private fun subscribeSyncEvents() {
        executor.execute(
            EXECUTOR_TAG,
            SyncSubscribeTask(
                executor,
                TAG,
                "Something went wrong while subscribing to V3SessionSyncEventBus",
                this
            )
        )
    }

    private class SyncSubscribeTask(
        val taskExecutor: OrderedExecutorService,
        val loggerTag: String,
        val errorMsg: String,
        val srDelegate: SessionReplayHandler
    ) : Runnable {
        override fun run() {
            runCatching {
                // The null check runs inside the task, so several queued subscribe requests
                // produce one subscription.
                if (srDelegate.syncSubscription == null) {
                    // subscribe
                    val dispoable =
                        srDelegate.syncEventBus
                            .subscribe(SyncResultHandler(srDelegate))

                    srDelegate.setSyncSubscription(dispoable)
                }
            }.onFailure { err ->
                val errorMessage = constructErrorMessage(
                    errorMsg,
                    err
                )

                InstabugCore.reportError(
                    err,
                    errorMessage
                )
                BelmetorSDKLogger.e(loggerTag, errorMessage, err)
            }
        }
    }

    private fun unsubscribeSyncEvents() {
        executor.execute(
            EXECUTOR_TAG,
            UnsubscribeSyncTask(
                executor,
                TAG,
                "Something went wrong while unsubscribing from V3SessionSyncEventBus",
                this
            )
        )
    }

    private class UnsubscribeSyncTask(
        val taskExecutor: OrderedExecutorService,
        val loggerTag: String,
        val errorMsg: String,
        val srDelegate: SessionReplayHandler
    ) : Runnable {
        override fun run() {
            runCatching {
                // Disposes the subscription and clears it, so a later subscribe request can
                // subscribe again.
                srDelegate.syncSubscription?.dispose()
                srDelegate.setSyncSubscription(null)
            }.onFailure { err ->
                val errorMessage = constructErrorMessage(
                    errorMsg,
                    err
                )

                InstabugCore.reportError(
                    err,
                    errorMessage
                )
                BelmetorSDKLogger.e(loggerTag, errorMessage, err)
            }
        }
    }

    private fun handleV3Session(ev: IBGSdkCoreEvent.V3Session) {
        when (ev) {
            is IBGSdkCoreEvent.V3Session.V3StartedInForeground -> {
                // Captured before startNewSession, so the capability codes built during start
                // reflect whether the feature was on when this session began.
                featureEnabledAtStart = configurations.isSessionReplayActive()
                startNewSession(ev)
            }

            is IBGSdkCoreEvent.V3Session.V3SessionFinished -> {
                // Blocks this task on the pending log future before teardown is queued.
                endRunningSession()
            }
        }
    }

    private fun endSessions(sessionIds: List<String>) {
        sessionIds.forEach { id ->
            endSessionById(id)
        }
    }

    private fun handleSyncResult(sessionIdsModel: SessionIdsModel) {
        when (sessionIdsModel) {
            // these sessions should not be uploaded, so their files are deleted
            is SessionIdsModel.SessionIdsAdd -> {
                endSessions(sessionIdsModel.sessionIds)
            }

            // these sessions are finalized and marked ready for sync
            is SessionIdsModel.SessionIdsRemove -> {
                finalizeOldSessions()
                // After finalizing has moved leftover RUNNING sessions to OFFLINE, the given ids
                // are saved with the OFFLINE and READY_FOR_SYNC tags, and the network job is then
                // started.
                sessionStore.saveAll(
                    sessionIdsModel.sessionIds,
                    SR_SESSION_TAG_OFFLINE,
                    SR_SESSION_TAG_READY_FOR_SYNC
                )
                networkJob.start()
            }
        }
    }

    /**
     * Called only from the subscribe and unsubscribe tasks.
     */
    private fun setSyncSubscription(subscription: IBGDisposable?) {
        syncSubscription = subscription
    }

    companion object {
        /**
         * Every task in this class is queued under this one executor key.
         */
        private const val EXECUTOR_TAG = "SR-ordered-exec"
        private const val TAG = "BELMETOR-SR"
        /**
         * Store tags used here: RUNNING for a recording session, OFFLINE once finalized, and
         * READY_FOR_SYNC written when a sync result removes ids.
         */
        private const val SR_SESSION_TAG_RUNNING = "RUNNING"
        private const val SR_SESSION_TAG_OFFLINE = "OFFLINE"
        private const val SR_SESSION_TAG_READY_FOR_SYNC = "READY_FOR_SYNC"
    }
}
