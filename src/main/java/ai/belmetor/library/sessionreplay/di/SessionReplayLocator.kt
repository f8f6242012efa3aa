/*
 * Builds and shares the session replay components on first use, wiring each one from other
 * properties of this locator. Each `by lazy` property creates its instance once, on first access,
 * and then returns that same instance. Reading a property therefore first builds everything it
 * depends on. Most stores, monitors and sync objects share the same configurations, ordered
 * executor, monitoring data store and directory manager. The `create*` functions instead build new
 * objects on every call, such as the recorder pipeline and the sync manager. The delegate manager
 * produces replay handlers through ReplayDependencies, which reads back into these same
 * properties.
 */
package ai.belmetor.library.sessionreplay.di

import ai.belmetor.library.Belmetor
import ai.belmetor.library.SessionSyncListener
import ai.belmetor.library.core.eventbus.V3SessionSyncResultEventBus
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.internal.storage.AttachmentManager
import ai.belmetor.library.internal.storage.DiskUtils
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager
import ai.belmetor.library.logscollection.LogsReceiver
import ai.belmetor.library.networkinterception.NetworkInterceptionModule
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiver
import ai.belmetor.library.networkv2.INetworkManager
import ai.belmetor.library.networkv2.NetworkManager
import ai.belmetor.library.sessionV3.di.SessionDependencies
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataControllerHost
import ai.belmetor.library.settings.SdkSettings
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.tracking.UserStepsBuffer
import ai.belmetor.library.tracking.UserStepsSource
import ai.belmetor.library.util.DelayedJobRunner
import ai.belmetor.library.util.threading.OrderedExecutorService
import ai.belmetor.library.util.threading.PoolProvider
import ai.belmetor.library.visualusersteps.ReproCapturingProxy
import ai.belmetor.library.sessionreplay.Action
import ai.belmetor.library.sessionreplay.BitmapProcessorWrapper
import ai.belmetor.library.sessionreplay.BooleanListener
import ai.belmetor.library.sessionreplay.ChainedBooleanListener
import ai.belmetor.library.sessionreplay.ConfigCallbackRegistry
import ai.belmetor.library.sessionreplay.DelayedSessionReplayStarter
import ai.belmetor.library.sessionreplay.LoggingController
import ai.belmetor.library.sessionreplay.SessionReplayDelegate
import ai.belmetor.library.sessionreplay.ReplayStoreProvider
import ai.belmetor.library.sessionreplay.ScreenshotLogSanitizer
import ai.belmetor.library.sessionreplay.SessionComparator
import ai.belmetor.library.sessionreplay.SessionDirectoryDeleter
import ai.belmetor.library.sessionreplay.SessionDirectoryManager
import ai.belmetor.library.sessionreplay.SessionFileProcessor
import ai.belmetor.library.sessionreplay.SessionListenerRegistry
import ai.belmetor.library.sessionreplay.SessionReplayDelegateManager
import ai.belmetor.library.sessionreplay.SessionReplayDependencies
import ai.belmetor.library.sessionreplay.SessionReplayHandler
import ai.belmetor.library.sessionreplay.SessionReplayLogStore
import ai.belmetor.library.sessionreplay.SessionReplayLoggingController
import ai.belmetor.library.sessionreplay.SessionReplayMetadataStore
import ai.belmetor.library.sessionreplay.SessionReplayScreenshotStore
import ai.belmetor.library.sessionreplay.SessionReplaySyncJob
import ai.belmetor.library.sessionreplay.SessionReplaySyncManager
import ai.belmetor.library.sessionreplay.SessionStore
import ai.belmetor.library.sessionreplay.SyncListenerWithTimeout
import ai.belmetor.library.sessionreplay.bitmap.FormatBitmapEncoder
import ai.belmetor.library.sessionreplay.bitmap.hasher.BitmapHasher
import ai.belmetor.library.sessionreplay.bitmap.hasher.DifferenceHasher
import ai.belmetor.library.sessionreplay.bitmap.operations.BitmapOperation
import ai.belmetor.library.sessionreplay.bitmap.operations.GrayscaleBitmapOperation
import ai.belmetor.library.sessionreplay.bitmap.operations.ScaleBitmapOperation
import ai.belmetor.library.sessionreplay.bitmap.processor.BitmapOperationPipeline
import ai.belmetor.library.sessionreplay.capturing.CaptureStrategyFactory
import ai.belmetor.library.sessionreplay.capturing.strategies.ReplayLogStrategy
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.sessionreplay.monitoring.DataStore
import ai.belmetor.library.sessionreplay.monitoring.MonitoringDataMapper
import ai.belmetor.library.sessionreplay.monitoring.MonitoringDataStore
import ai.belmetor.library.sessionreplay.monitoring.MonitoringDirectory
import ai.belmetor.library.sessionreplay.monitoring.SRSessionDataController
import ai.belmetor.library.sessionreplay.monitoring.SRSessionDataControllerHost
import ai.belmetor.library.sessionreplay.monitoring.SessionMonitor
import ai.belmetor.library.sessionreplay.monitoring.SessionMonitorImpl
import ai.belmetor.library.sessionreplay.monitoring.SessionMonitoringHub
import ai.belmetor.library.sessionreplay.monitoring.SessionReplayMonitor
import ai.belmetor.library.sessionreplay.monitoring.SessionsGarbageCollector
import ai.belmetor.library.sessionreplay.networkLog.NetworkLogJsonMapper
import ai.belmetor.library.sessionreplay.networkLog.SessionReplayNetworkLogReceiver
import ai.belmetor.library.sessionreplay.recorder.SessionRecorder
import ai.belmetor.library.sessionreplay.recorder.SessionScreenshotRecorder

/**
 * A process-wide singleton, so every lazy property here is built at most once per process.
 */
internal object SessionReplayLocator {

    /**
     * Nothing here caches this value: syncListener reads it through a lambda each time it needs
     * it, so it can be set or cleared after syncListener has been created.
     */
    @JvmStatic
    var sessionSyncListener: SessionSyncListener? = null

    /**
     * This one manager is handed out through two getters, sessionStore and replayStore, under two
     * interfaces. Its delegate factory builds a new SessionReplayHandler with new
     * ReplayDependencies each time the manager invokes it.
     */
    private val featureFlagsChecker by lazy {
        val executor = PoolProvider.getFeaturesFlagsCheckerExecutor()

        SessionReplayDelegateManager(
            featuresFlagsCheckerExecutor = executor,
            srDelegateFactory = { SessionReplayHandler(createDependencies()) },
            srConfigurationsHandler = configurations
        )
    }

    /**
     * On first access this forces creation of the directory manager, logging controller and
     * session monitor it is built from.
     */
    val frameCapturer by lazy {
        SessionReplayLogStore(
            orderedExecutor,
            sessionStorage,
            sessionCache,
            monitoringController
        )
    }

    /**
     * The context and base directory are passed as function references, so the manager looks them
     * up when it calls them rather than when this property is built.
     */
    val sessionStorage by lazy {
        SessionDirectoryManager(
            executor = orderedExecutor,
            ctxGetter = Belmetor::getApplicationContext,
            baseDirectoryGetter = DiskUtils::getInstabugInternalDirectory
        )
    }

    /**
     * Built from the shared configurations, so it works from the same settings object as every
     * other component here.
     */
    val sessionCache: LoggingController by lazy {
        SessionReplayLoggingController(configurations)
    }

    @JvmStatic
    val screenshotMonitor: SessionMonitoringHub by lazy {
        SessionReplayMonitor(
            garbageCollector = SessionsGarbageCollector(
                SessionDependencies.getSessionCacheManager(),
                monitoringCollector
            ),
            executor = orderedExecutor,
            loggingMonitor = monitoringController,
            dataStore = monitoringCollector,
            directoryFactory = createMonitoringConfig(),
            screenshotsAnalyticsEventBus = CoreServiceLocator.screenshotsAnalyticsEventBus,
            configurationsProvider = configurations
        )
    }

    val dbManager: SessionStore by lazy {
        // A missing database manager is tolerated; the store then works without it
        val safeInstance = try {
            IBGDbManager.getInstance()
        } catch (e: Exception) {
            // Only Exception is caught. Because the lazy caches its result, a null captured here
            // stays for the life of the process and is not retried on later access.
            null
        }

        SessionReplayMetadataStore(safeInstance)
    }

    val configurations: SessionReplayConfigurations by lazy {
        // Created once; nearly every component in this locator holds this same instance.
        SessionReplayConfigurations.factory.create()
    }

    val networkManager: INetworkManager by lazy {
        // Used by the sync job that each ReplayDependencies builds.
        NetworkManager()
    }

    private val tracker by lazy {
        // One buffer backs both logsCollector and sessionTracker. Items received through the
        // LogsReceiver view are held by the same object that is read as a UserStepsSource.
        UserStepsBuffer()
    }

    @JvmStatic
    val visualCapturer: SessionComparator by lazy {
        // Shares the log store, directory manager, executor, logging controller and monitor with
        // the rest of the locator, so screenshots and logs go to the same session directories.
        SessionReplayScreenshotStore(
            sessionReplayStore = frameCapturer,
            sessionReplayDirectory = sessionStorage,
            executor = orderedExecutor,
            loggingController = sessionCache,
            loggingMonitor = monitoringController
        )
    }

    val monitoringCollector: DataStore by lazy {
        // The throttler schedules delayed jobs on the shared scheduled executor, while data
        // operations are submitted to the ordered executor.
        val scheduledExecutor = PoolProvider.getInstance().scheduledExecutor
        MonitoringDataStore(
            executor = orderedExecutor,
            throttler = DelayedJobRunner(scheduledExecutor),
            opsDirectoryFactory = createMonitoringConfig()
        )
    }

    val monitoringController: SessionMonitor by lazy {
        // Reads and writes through the same monitoringCollector used by the garbage collector and
        // the data controller.
        SessionMonitorImpl(
            dataStore = monitoringCollector,
            configurationsProvider = configurations
        )
    }

    val sessionDataControllerHost: FeatureSessionDataControllerHost by lazy {
        // Wraps the shared monitoringCollector behind a mapper so session data can be provided
        // from the monitoring records.
        SRSessionDataControllerHost(
            SRSessionDataController(
                dataStore = monitoringCollector,
                dataMapper = MonitoringDataMapper()
            )
        )
    }

    val replayController: ChainedBooleanListener
        by lazy { SessionListenerRegistry() }

    val syncListener: SessionSyncListener by lazy {
        // Runs on the IO executor and receives a getter for the user's listener, so it picks up
        // whatever sessionSyncListener holds at the moment of use.
        SyncListenerWithTimeout(
            executor = PoolProvider.getInstance().ioExecutor,
            configurations = configurations,
            userSyncListenerGetter = { sessionSyncListener }
        )
    }

    /**
     * The platform is read once, on first access; later changes to the current platform do not
     * change the chosen handler.
     */
    val replayHandler: Action by lazy {
        // Platform 4 goes through the delayed starter, all others use the sync manager directly
        when (SettingsManager.getInstance().currentPlatform) {
            4 -> createReplayHandler()
            else -> createSessionReplayCore()
        }
    }

    // The capturing engine receives this holder itself, not its value
    private val captureStrategiesLazy = lazy { ReplayLogStrategy() }

    /**
     * Reading this forces creation of the same instance that the capturing engine's holder will
     * return.
     */
    @JvmStatic
    val captureStrategies: ReplayLogStrategy
        get() = captureStrategiesLazy.value

    @JvmStatic
    val bitmapHasher: BitmapHasher
        by lazy { DifferenceHasher() }

    /**
     * Returns a new provider on every call; monitoringCollector and screenshotMonitor each get
     * their own.
     */
    private fun createMonitoringConfig() =
        MonitoringDirectory.MonitoringDirectoryProvider(
            ctxGetter = Belmetor::getApplicationContext,
            rootDirGetter = AttachmentManager::getAttachmentDirectory
        )

    /**
     * Builds a new sync manager each call. The deleter factory creates a SessionDirectoryDeleter
     * for whatever argument the manager passes, and the remaining inputs are shared singletons.
     */
    private fun createSessionReplayCore() = SessionReplaySyncManager(
        SessionDependencies.getSessionCacheManager(),
        syncListener,
        dbManager,
        sessionStorage,
        { SessionDirectoryDeleter(it) },
        monitoringCollector,
        SessionDependencies.networkJob()
    )

    private fun createNetworkLogMapper() =
        NetworkLogJsonMapper()

    @JvmStatic
    fun createNetworkLogReceiver(): NetworkLogReceiver =
        SessionReplayNetworkLogReceiver(
            ReplayStoreProvider.create(),
            createNetworkLogMapper(),
            NetworkInterceptionModule.createDefaultSanitizer()
        )

    /**
     * Wraps a new sync manager; the shared configurations act as its cold-launch provider.
     */
    private fun createReplayHandler(): Action = DelayedSessionReplayStarter(
        sessionReplayUserEvaluator = createSessionReplayCore(),
        coldLaunchProvider = configurations,
        poolProvider = PoolProvider.getInstance()
    )

    fun createBitmapProcessor(): BitmapOperationPipeline {
        // Scaling is listed before grayscale, and the pipeline receives the operations in that
        // order.
        val operations = listOf<BitmapOperation>(
            ScaleBitmapOperation(),
            GrayscaleBitmapOperation(configurations)
        )

        return BitmapOperationPipeline(operations)
    }

    fun createBitmapSource() =
        FormatBitmapEncoder(configurations)

    fun createCapturingEngine() =
        CaptureStrategyFactory(
            visualUserStepSRScreenshotLogStrategy = captureStrategiesLazy,
            configProvider = configurations,
            userStepRegistry = CoreServiceLocator.userStepEventRegistry,
            settingsManager = settingsManager
        )

    fun createRecorderHost() =
        BitmapProcessorWrapper(createBitmapProcessor())

    fun createSessionDataProvider() =
        ScreenshotLogSanitizer(
            configuration = configurations,
            bitmapHasher = bitmapHasher
        )

    fun createRecorder() =
        SessionScreenshotRecorder(
            configuration = configurations,
            captureFactory = createCapturingEngine(),
            compressor = createBitmapSource(),
            store = visualCapturer,
            sanitizer = createSessionDataProvider(),
            processor = createRecorderHost(),
            perSessionSettings = SdkSettings.getInstance()
        )

    /**
     * Creates new dependencies on every call; the delegate factory relies on this for each handler
     * it builds.
     */
    private fun createDependencies() =
        ReplayDependencies()

    /**
     * The getters are evaluated on every call; most return the locator's singletons. getRecorder
     * builds a new SessionScreenshotRecorder each time, so callers should hold on to the instance
     * they get.
     */
    class ReplayDependencies : SessionReplayDependencies {
        // Held per ReplayDependencies instance, so getFileOperation returns the same processor for
        // the life of that instance.
        private val eventBuffer = SessionFileProcessor()

        // Built during construction, so creating a ReplayDependencies immediately forces the
        // network manager, metadata store, directory manager and configurations.
        private val eventHandler =
            SessionReplaySyncJob(
                networkManager = SessionReplayLocator.networkManager,
                metadataHandler = SessionReplayLocator.dbManager,
                filesDirectory = SessionReplayLocator.sessionStorage,
                configurations = SessionReplayLocator.configurations
            )

        override fun getConfigurations(): SessionReplayConfigurations = SessionReplayLocator.configurations

        override fun getSessionHub(): SessionDirectoryManager = SessionReplayLocator.sessionStorage

        override fun getNetworkJob(): SessionReplaySyncJob = eventHandler

        override fun getCallback(): BooleanListener = SessionReplayLocator.replayController

        override fun getSyncEventBus(): V3SessionSyncResultEventBus = SessionDependencies.getSyncResultEventBus()

        override fun getRecorder(): SessionRecorder = SessionReplayLocator.createRecorder()

        override fun getFileOperation(): SessionFileProcessor = eventBuffer

        override fun getReproCapturingProxy(): ReproCapturingProxy = CoreServiceLocator.reproCompositeProxy

        // This is the same executor that the locator's private orderedExecutor getter reads.
        override fun getExecutor(): OrderedExecutorService = CoreServiceLocator.orderedExecutor

        override fun getMonitoringHub(): SessionMonitoringHub = SessionReplayLocator.screenshotMonitor

        // A first call here triggers the platform check that picks the replay handler.
        override fun getAction(): Action = SessionReplayLocator.replayHandler

        override fun getSessionStore(): SessionStore = SessionReplayLocator.dbManager

        override fun getWriter(): LoggingController = SessionReplayLocator.sessionCache
    }

    /**
     * Not cached: each access asks CoreServiceLocator again.
     */
    private val orderedExecutor: OrderedExecutorService
        get() = CoreServiceLocator.orderedExecutor

    val settingsManager: SettingsManager
        get() = SettingsManager.getInstance()

    @JvmStatic
    val logsCollector: LogsReceiver
        get() = tracker

    @JvmStatic
    val sessionTracker: UserStepsSource
        get() = tracker

    @JvmStatic
    val replayConfigurations: SessionReplayConfigurations
        get() = configurations

    @JvmStatic
    val sessionStore: SessionReplayDelegate
        get() = featureFlagsChecker

    @JvmStatic
    val replayStore: ConfigCallbackRegistry
        get() = featureFlagsChecker
}
