/*
 * Acts as the process-wide registry that builds and hands out the SDK's collaborators: loggers,
 * log stores, screenshot and repro-step capturers, screen trackers, executors, preferences and
 * database access. It uses three kinds of members. Lazy properties build one shared instance on
 * first read, and Kotlin's default lazy mode guards that first build with a lock. Plain getters
 * build a fresh object on every read. A few mutable slots (screenshotCaptor, uiNodesTransformer,
 * the invocation contract, the touched-view extension) can be swapped at runtime. Most lazy
 * objects share PoolProvider's ordered executor, and reading one lazy property can trigger the
 * lazy properties it depends on, such as the two log stores pulled in by dataHubController.
 */
package ai.belmetor.library.internal.servicelocator

import ai.belmetor.library.AppLaunchIDProvider
import ai.belmetor.library.Belmetor
import ai.belmetor.library.PlatformMapper
import ai.belmetor.library.R
import ai.belmetor.library.WatchableSpansCacheDirectory
import ai.belmetor.library.core.SdkComponent
import ai.belmetor.library.core.eventbus.ActivityLifecycleSubscriber
import ai.belmetor.library.core.eventbus.ActivityLifecycleSubscriberImpl
import ai.belmetor.library.core.eventbus.DefaultActivityLifeCycleEventHandler
import ai.belmetor.library.core.eventbus.eventpublisher.IBGEventBusExceptionHandler
import ai.belmetor.library.core.eventbus.eventpublisher.IBGEventBusExceptionHandlerImpl
import ai.belmetor.library.datahub.DataHubController
import ai.belmetor.library.datahub.LogStore
import ai.belmetor.library.datahub.LogStoreCollector
import ai.belmetor.library.datahub.HubController
import ai.belmetor.library.datahub.HubCleanser
import ai.belmetor.library.datahub.HubDirectory
import ai.belmetor.library.datahub.BelmetorLogsDataStore
import ai.belmetor.library.datahub.NetworkLogsDataStore
import ai.belmetor.library.datahub.networkLog.NetworkLogHubReceiver
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.interactionstracking.GestureTargetFinder
import ai.belmetor.library.interactionstracking.InteractionHitTester
import ai.belmetor.library.interactionstracking.UINodeTransformer
import ai.belmetor.library.interactionstracking.LegacyViewUINodeTransformer
import ai.belmetor.library.internal.storage.AttachmentManager
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper
import ai.belmetor.library.invocation.InvocationManagerContract
import ai.belmetor.library.logging.disklogs.LogDirectoryManager
import ai.belmetor.library.logging.disklogs.LogWriter
import ai.belmetor.library.logging.disklogs.LogWriterContract
import ai.belmetor.library.WatchableCacheDirectory
import ai.belmetor.library.logscollection.LogsDistributor
import ai.belmetor.library.logscollection.WatcherRegistry
import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkDiagnostics.caching.NetworkDiagnosticsCache
import ai.belmetor.library.networkDiagnostics.caching.SharedPrefsNetworkDiagnosticsCache
import ai.belmetor.library.networkDiagnostics.configuration.ApiResponseHandler
import ai.belmetor.library.networkDiagnostics.configuration.CorePrefConfigurationProvider
import ai.belmetor.library.networkDiagnostics.configuration.NetworkDiagnosticsConfigurationProvider
import ai.belmetor.library.networkDiagnostics.configuration.NetworkDiagnosticsResponseHandler
import ai.belmetor.library.networkDiagnostics.manager.NetworkDiagnosticsManager
import ai.belmetor.library.networkDiagnostics.manager.NetworkDiagnosticsManagerApi
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiver
import ai.belmetor.library.networkinterception.NetworkInterceptionModule
import ai.belmetor.library.networkv2.authorization.ispx.SigningExperiment
import ai.belmetor.library.networkv2.authorization.ispx.SigningImplementation
import ai.belmetor.library.performanceclassification.DevicePerformanceClassHelper
import ai.belmetor.library.performanceclassification.DevicePerformanceFeature
import ai.belmetor.library.performanceclassification.DevicePerformanceManager
import ai.belmetor.library.registry.Registry
import ai.belmetor.library.screenshot.ScreenshotCaptor
import ai.belmetor.library.screenshot.ScreenshotCaptorImpl
import ai.belmetor.library.screenshot.analytics.CommonAnalyticsCollector
import ai.belmetor.library.screenshot.analytics.ScreenShotAnalyticsMapper
import ai.belmetor.library.screenshot.analytics.ScreenshotAnalytics
import ai.belmetor.library.screenshot.instacapture.CompositeViewsFilter
import ai.belmetor.library.screenshot.instacapture.DefaultViewsFilter
import ai.belmetor.library.screenshot.instacapture.ScreenshotCapture
import ai.belmetor.library.screenshot.instacapture.ScreenshotRequestDispatcher
import ai.belmetor.library.screenshot.instacapture.ScreenshotViewsFilterRegistry
import ai.belmetor.library.screenshot.instacapture.UserMaskingFilterProvider
import ai.belmetor.library.screenshot.instacapture.ViewsFilter
import ai.belmetor.library.screenshot.subscribers.ScreenshotsAnalyticsEventBus
import ai.belmetor.library.settings.SettingsPreferences
import ai.belmetor.library.internal.sdkexperiments.CompositeExperiment
import ai.belmetor.library.internal.sdkexperiments.SdkExperiment
import ai.belmetor.library.internal.sdkexperiments.SdkExperimentsManager
import ai.belmetor.library.internal.sharedpreferences.SharedPreferencesHolder
import ai.belmetor.library.internal.crossplatform.FeaturesUpdateHolder
import ai.belmetor.library.internal.crossplatform.FeaturesUpdateProvider
import ai.belmetor.library.eventregistry.EventRegistry
import ai.belmetor.library.eventregistry.OrderedEventRegistry
import ai.belmetor.library.featuresflags.configs.FeatureFlagConfigs
import ai.belmetor.library.featuresflags.configs.FeatureFlagsConfigsHandlerDispatcher
import ai.belmetor.library.tracking.ActiveScreenEvaluator
import ai.belmetor.library.tracking.ActiveScreenFinder
import ai.belmetor.library.tracking.ActivityMetaDataProvider
import ai.belmetor.library.tracking.ActivityStartCounter
import ai.belmetor.library.tracking.ActivityTracker
import ai.belmetor.library.tracking.ComposeLifeCycleMonitor
import ai.belmetor.library.tracking.IBGComposeLifeCycleMonitor
import ai.belmetor.library.tracking.NodeTree
import ai.belmetor.library.tracking.ScreenLifecycleCallbacks
import ai.belmetor.library.tracking.ScreenOffEventMonitor
import ai.belmetor.library.tracking.SessionMonitor
import ai.belmetor.library.tracking.StartedActivitiesCounter
import ai.belmetor.library.tracking.TabLayoutTracker
import ai.belmetor.library.user.EmailValidatorImpl
import ai.belmetor.library.user.UserIdValidator
import ai.belmetor.library.user.UserValidator
import ai.belmetor.library.util.CoolDownThrottle
import ai.belmetor.library.util.DataCleaner
import ai.belmetor.library.util.LimitConstraintApplier
import ai.belmetor.library.util.LimitConstraintsApplierImpl
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.debug.DebugUtils
import ai.belmetor.library.util.debug.DebugUtilsImpl
import ai.belmetor.library.util.overairversion.OverAirVersionDispatcher
import ai.belmetor.library.util.overairversion.OverAirVersionHandlerFactory
import ai.belmetor.library.util.threading.KeyedExecutorService
import ai.belmetor.library.util.threading.OrderedExecutorService
import ai.belmetor.library.util.threading.PoolProvider
import ai.belmetor.library.util.threading.QueueMonitoringHelper
import ai.belmetor.library.util.threading.ReturnableSingleThreadExecutor
import ai.belmetor.library.visualusersteps.CompositeReproCapturingProxy
import ai.belmetor.library.visualusersteps.ReproCapturingProxy
import ai.belmetor.library.visualusersteps.ReproScreenshotsCacheDirectory
import ai.belmetor.library.visualusersteps.ReproScreenshotsCapturer
import ai.belmetor.library.visualusersteps.ReproStepsCapturer
import ai.belmetor.library.visualusersteps.ReproStepsCapturingProxy
import ai.belmetor.library.visualusersteps.ScreenCaptor
import ai.belmetor.library.visualusersteps.ScreenshotCapturer
import ai.belmetor.library.visualusersteps.StepsExecutor
import ai.belmetor.library.visualusersteps.TouchedViewExtractor
import ai.belmetor.library.visualusersteps.UserStepsRecorder
import ai.belmetor.library.visualusersteps.UserStepsRecordingProxy
import ai.belmetor.library.visualusersteps.manual.ThrottledManualCaptor
import ai.belmetor.library.visualusersteps.manual.configuration.ManualStepsConfigurationImpl
import ai.belmetor.library.visualusersteps.manual.configuration.ManualStepsFeatureFlagsListener
import ai.belmetor.library.visualusersteps.manual.configuration.VisualUserStepsToggle
import ai.belmetor.library.webview.WebViewManager
import ai.belmetor.library.sessionreplay.SessionReplayComponent
import ai.belmetor.library.webview.dispatch.WebViewEventListener
import ai.belmetor.library.webview.di.WebViewServiceLocator
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import java.util.concurrent.Executor
import org.json.JSONObject

internal object CoreServiceLocator {
    // region Core SDk components

    @JvmStatic
    val pluginDelegates by lazy<List<SdkComponent>> {
        // Built once, so every reader shares the same WebViewManager and session replay instances.
        listOf(WebViewManager(), SessionReplayComponent())
    }

    /**
     * Builds a new monitor on every call; unlike getScreenOffHandler it keeps nothing.
     */
    @JvmStatic
    fun getScreenOffEventMonitor(application: Application): ScreenOffEventMonitor =
        ScreenOffEventMonitor(application)

    @JvmStatic
    @Synchronized
    fun getScreenOffHandler(): SessionMonitor {
        if (screenOffHandler == null) {
            screenOffHandler = SessionMonitor()
        }
        // Cannot be null here, because the branch above assigns it while the lock is still held
        // and nothing else writes the field.
        return screenOffHandler!!
    }

    /**
     * Backing slot for getScreenOffHandler; no other code in this object writes it.
     */
    private var screenOffHandler: SessionMonitor? = null

    /**
     * One tree shared by the Activity callbacks and the Compose monitor below, so screens from
     * both paths land in the same structure.
     */
    @JvmStatic
    val screensRoot: NodeTree by lazy {
        NodeTree()
    }

    @JvmStatic
    val screenActivityComponentsMonitor: ScreenLifecycleCallbacks by lazy {
        ScreenLifecycleCallbacks(screensRoot)
    }

    /**
     * Reading this also forces reproStepsProxy to initialize, if it has not already.
     */
    @JvmStatic
    val composeLifeCycleMonitor: ComposeLifeCycleMonitor by lazy {
        IBGComposeLifeCycleMonitor(screensRoot, reproStepsProxy)
    }

    @JvmStatic
    val navigableViewsTracker: TabLayoutTracker by lazy { TabLayoutTracker() }

    /**
     * Built eagerly when the object initializes, not lazily, and holds SDK-owned view resource
     * ids.
     */
    @JvmStatic
    val ignoredViewsIds: IntArray =
        intArrayOf(
            R.id.instabug_decor_view,
            R.id.instabug_extra_screenshot_button,
            R.id.instabug_floating_button,
            R.id.instabug_in_app_notification,
            R.id.instabug_intro_dialog,
        )

    @JvmStatic
    val commonAnalyticsCollector: CommonAnalyticsCollector
        by lazy {
            CommonAnalyticsCollector()
        }

    /**
     * Exposes the ScreenshotsAnalyticsEventBus object itself under the bus type.
     */
    @JvmStatic
    val screenshotsAnalyticsEventBus: ScreenshotsAnalyticsEventBus by lazy {
        ScreenshotsAnalyticsEventBus
    }

    /**
     * originalCaptor is a lambda, so the captor used is whatever screenshotCaptor holds when the
     * lambda runs, including a replacement set after this proxy was built.
     */
    @JvmStatic
    val reproScreenshotsProxy: ScreenshotCapturer by lazy {
        ReproScreenshotsCapturer(
            originalCaptor = { screenshotCaptor },
            savingDirectory = reproScreenshotsCacheDir,
            executor = orderedExecutor,
        )
    }

    /**
     * The context and attachment directory are passed as function references, so they are resolved
     * whenever the directory calls them rather than at construction.
     */
    @JvmStatic
    val reproScreenshotsCacheDir: WatchableSpansCacheDirectory by lazy {
        ReproScreenshotsCacheDirectory(
            orderedExecutor,
            ctxGetter = Belmetor::getApplicationContext,
            baseDirectoryGetter = AttachmentManager::getAttachmentDirectory,
            spanIDProvider = AppLaunchIDProvider,
        )
    }

    /**
     * Receives the creator function, not an executor; each call of visualUserStepsProviderCreator
     * yields a new StepsExecutor.
     */
    @JvmStatic
    val reproStepsProxy: ReproStepsCapturingProxy by lazy {
        ReproStepsCapturer(
            originalCaptorCreator = visualUserStepsProviderCreator,
            executor = PoolProvider.getFeaturesFlagsCheckerExecutor(),
        )
    }

    /**
     * Fans calls out to both proxies, with the steps proxy listed before the screenshots proxy;
     * reading it initializes both.
     */
    @JvmStatic
    val reproCompositeProxy: ReproCapturingProxy by lazy {
        CompositeReproCapturingProxy(
            listOf(
                reproStepsProxy,
                reproScreenshotsProxy,
            ),
        )
    }

    val userIdValidator by lazy<UserValidator> {
        UserIdValidator()
    }

    val emailValidator by lazy<UserValidator> {
        EmailValidatorImpl()
    }

    /**
     * Log file work is keyed under "LoggingExecutor" on top of the shared ordered executor.
     */
    @JvmStatic
    val logsFileExecutor: Executor by lazy {
        KeyedExecutorService("LoggingExecutor", orderedExecutor)
    }

    @JvmStatic
    val loggingFileProvider: LogDirectoryManager by lazy {
        LogDirectoryManager(Belmetor.getApplicationContext())
    }

    /**
     * Ties disk writes to the keyed logging executor and the directory manager above.
     */
    @JvmStatic
    val fileDiskOperator: LogWriterContract by lazy {
        LogWriter(
            executor = logsFileExecutor,
            loggingFileProvider = loggingFileProvider,
            context = Belmetor.getApplicationContext(),
        )
    }

    /**
     * Each distributor wraps its own LogStoreCollector around a single store; the network one and
     * the one below never share a collector.
     */
    @JvmStatic
    val networkLogsDistributor: LogsDistributor by lazy {
        LogsDistributor.create(LogStoreCollector(networkLogStore))
    }

    @JvmStatic
    val ibgLogsDistributor: LogsDistributor by lazy {
        LogsDistributor.create(LogStoreCollector(ibgLogStore))
    }

    /**
     * Builds a new list on each read, but its elements are the lazy singletons, so reading it
     * forces both stores to exist.
     */
    public val dataStores: List<LogStore> get() = listOf(networkLogStore, ibgLogStore)

    /**
     * The controller is handed dataStores at construction, so its first read also creates the
     * network and SDK log stores.
     */
    @JvmStatic
    val dataHubController: HubController by lazy {
        DataHubController(
            executor = orderedExecutor,
            directoryFactory =
                HubDirectory.HubDirectoryFactory(
                    ctxGetter = Belmetor::getApplicationContext,
                    rootDirGetter = AttachmentManager::getAttachmentDirectory,
                ),
            storesList = dataStores,
        )
    }

    /**
     * limitConstraintApplier is a getter, so each store's batcher gets its own applier, each
     * holding its own DevicePerformanceClassHelper.
     */
    @JvmStatic
    val networkLogStore: LogStore by lazy {
        NetworkLogsDataStore(orderedExecutor, NetworkLogsDataStore.createBatcher(limitConstraintApplier))
    }

    @JvmStatic
    val ibgLogStore: LogStore by lazy {
        BelmetorLogsDataStore(orderedExecutor, BelmetorLogsDataStore.createBatcher(limitConstraintApplier))
    }

    /**
     * The cleanser wraps dataHubController and runs on the ordered executor under the
     * "dh-controller-exec" queue name.
     */
    @JvmStatic
    val hubDataWatcher: WatchableCacheDirectory by lazy {
        WatcherRegistry(
            executor = orderedExecutor,
            collector = HubCleanser(dataHubController),
            executionQueue = "dh-controller-exec",
        )
    }

    /**
     * The transformer is read through a lambda, so a later assignment to uiNodesTransformer
     * reaches this finder.
     */
    @JvmStatic
    val targetUILocator by lazy<InteractionHitTester> {
        GestureTargetFinder({ uiNodesTransformer })
    }

    /**
     * Only the getter is static for Java; the setter is reached through INSTANCE. Defaults to the
     * legacy View transformer.
     */
    @get:JvmStatic
    var uiNodesTransformer: UINodeTransformer<View> = LegacyViewUINodeTransformer

    /**
     * The config provider and cache are plain getters, so the manager receives fresh instances
     * made at this first read, alongside the pool's scheduled and main executors.
     */
    @JvmStatic
    val networkDiagnosticsManager: NetworkDiagnosticsManagerApi by lazy {
        val executor =
            NetworkDiagnosticsManager(
                orderedExecutor,
                networkDiagnosticsConfigurationProvider,
                networkDiagnosticsCachingManager,
                PoolProvider.getInstance().scheduledExecutor,
                PoolProvider.getInstance().mainExecutor,
            )

        // The lazy value is this manager.
        executor
    }

    @JvmStatic
    public val screenShotAnalyticsMapper by lazy<Mapper<ScreenshotAnalytics, JSONObject>> {
        ScreenShotAnalyticsMapper()
    }

    /**
     * One toggle shared by reproStepsManualCaptor and every listener from
     * getManualUserStepsConfigurationHandler, so flag updates reach the same object the captor
     * consults.
     */
    private val manualUserStepsConfigurationProvider by lazy<VisualUserStepsToggle> {
        ManualStepsConfigurationImpl()
    }

    /**
     * Manual captures go through reproStepsProxy, gated by the toggle and a CoolDownThrottle built
     * from MANUAL_SCREENSHOT_COOLDOWN_TIME (1000L).
     */
    @JvmStatic
    val reproStepsManualCaptor by lazy<ScreenCaptor> {
        ThrottledManualCaptor(
            reproStepsProxy,
            manualUserStepsConfigurationProvider,
            CoolDownThrottle(MANUAL_SCREENSHOT_COOLDOWN_TIME),
        )
    }

    /**
     * Uses PoolProvider's ordered executor directly, the same source the orderedExecutor getter
     * reads.
     */
    @JvmStatic
    val cpUserStepsHandler: UserStepsRecordingProxy by lazy {
        UserStepsRecorder(PoolProvider.getInstance().orderedExecutor, reproStepsProxy)
    }

    /**
     * A single experiment instance, shared by signingImplementation and sdkExperimentsManager.
     */
    private val signingSDKExperiment: SdkExperiment by lazy {
        SigningExperiment()
    }

    /**
     * If the experiment returns something other than SigningImplementation, the cast throws
     * ClassCastException on first read; a failed lazy initializer is not cached, so the next read
     * runs it again.
     */
    @get:JvmStatic
    val signingImplementation: SigningImplementation by lazy {
        signingSDKExperiment.getSigningImplementation() as SigningImplementation
    }

    /**
     * Wraps the same signingSDKExperiment used above, so both views act on one experiment.
     */
    @get:JvmStatic
    val sdkExperimentsManager: SdkExperimentsManager by lazy {
        CompositeExperiment(listOf(signingSDKExperiment))
    }

    @JvmStatic
    public val onFeaturesUpdatedHandler: FeaturesUpdateProvider by lazy {
        FeaturesUpdateHolder()
    }

    @JvmStatic
    public val onAirVersionHandler: OverAirVersionDispatcher by lazy {
        OverAirVersionDispatcher(OverAirVersionHandlerFactory())
    }

    @JvmStatic
    public val activityMetaDataProvider: ActivityMetaDataProvider by lazy {
        ActivityTracker()
    }

    @JvmStatic
    @Volatile
    public var screenshotCaptor: ScreenshotCaptor = ScreenshotCaptorImpl

    /**
     * Registry work is serialized on the shared ordered executor.
     */
    @JvmStatic
    public val userStepEventRegistry: EventRegistry by lazy {
        OrderedEventRegistry(orderedExecutor)
    }

    /**
     * Captures the application context returned at first access.
     */
    @JvmStatic
    public val debugUtils: DebugUtils by lazy {
        DebugUtilsImpl(Belmetor.getApplicationContext())
    }

    // endregion

    // region dependencies declarations

    private const val ATTRIBUTES_STORE_LIMIT = 100
    /**
     * Exposed through userAttributesCharactersLimit; ATTRIBUTES_STORE_LIMIT is exposed through
     * userAttributesStoreLimit.
     */
    private const val ATTRIBUTES_CHARACTERS_LIMIT = 90
    /**
     * Only used to build the throttle for reproStepsManualCaptor.
     */
    private const val MANUAL_SCREENSHOT_COOLDOWN_TIME = 1000L

    /**
     * Null until a caller assigns an extension; the field is read and written directly, with no
     * locking.
     */
    @JvmStatic
    public var touchedViewExtractorExtension: TouchedViewExtractor? = null

    /**
     * A getter, so each read returns a new lambda, and each call of that lambda builds a new
     * StepsExecutor over PoolProvider.getSingleThreadExecutor("steps-executor").
     */
    @JvmStatic
    val visualUserStepsProviderCreator: () -> StepsExecutor
        get() = {
            StepsExecutor(PoolProvider.getSingleThreadExecutor("steps-executor"))
        }

    /**
     * Null until setInvocationManagerContract runs; the setter takes a non-null value, so the
     * contract can be replaced but never cleared.
     */
    private var invocationManagerContract: InvocationManagerContract? = null

    @JvmStatic
    fun getInvocationManagerContract(): InvocationManagerContract? = invocationManagerContract

    @JvmStatic
    fun setInvocationManagerContract(contract: InvocationManagerContract) {
        invocationManagerContract = contract
    }

    /**
     * Forwards to WebViewServiceLocator on every read, so no registry reference is kept here.
     */
    @JvmStatic
    val webViewEventListenerRegistry: Registry<WebViewEventListener>
        get() = WebViewServiceLocator.eventListenerRegistry

    /**
     * Each call wraps the given handler in a new subscriber.
     */
    @JvmStatic
    public fun createActivityLifecycleSubscriber(
        eventHandler: DefaultActivityLifeCycleEventHandler,
    ): ActivityLifecycleSubscriber = ActivityLifecycleSubscriberImpl(eventHandler)

    /**
     * Always hands back the ActiveScreenFinder object.
     */
    @JvmStatic
    val activeScreenEvaluator: ActiveScreenEvaluator
        get() = ActiveScreenFinder

    // endregion

    // region view hierarchy capturer

    @JvmStatic
    val composedViewsFilter: ViewsFilter
        get() =
            CompositeViewsFilter(
                mutableSetOf<ViewsFilter>(
                    DefaultViewsFilter,
                ).apply {
                    // The set is rebuilt on each read, so it snapshots the user masking filters as
                    // they stand now; the set collapses duplicate filters, and DefaultViewsFilter
                    // is added first.
                    this += userMaskingFilterProvider.filters
                },
            )

    /**
     * Hands back the ScreenshotViewsFilterRegistry object, whose filters feed composedViewsFilter.
     */
    @JvmStatic
    val userMaskingFilterProvider: UserMaskingFilterProvider
        get() = ScreenshotViewsFilterRegistry

    // endregion view hierarchy capturer

    @JvmStatic
    val compositeFeatureFlagHandler: FeatureFlagConfigs
        get() =
            FeatureFlagsConfigsHandlerDispatcher(
                listOf(
                    Provider { getManualUserStepsConfigurationHandler() },
                    Provider { NetworkInterceptionModule.createFeatureFlagsConfig() },
                ),
            )

    /**
     * Each read builds a receiver with its own collector over the shared networkLogStore, plus a
     * mapper and sanitizer from NetworkInterceptionModule.
     */
    @JvmStatic
    val dataHubNetworkLogReceiver: NetworkLogReceiver
        get() =
            NetworkLogHubReceiver(
                LogStoreCollector(networkLogStore),
                NetworkInterceptionModule.createLogMapper(),
                NetworkInterceptionModule.createDefaultSanitizer(),
            )

    /**
     * runCatching catches any Throwable from getInstance; the failure is logged and reported as
     * non-fatal, and the getter returns null instead of throwing.
     */
    @get:JvmStatic
    @get:Synchronized
    val databaseManager: DatabaseManager?
        get() =
            runCatching {
                DatabaseManager.getInstance()
            }.onFailure {
                BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't open database.")
                IBGDiagnostics.reportNonFatal(it, "Couldn't open database.")
            }.getOrNull()

    @get:JvmStatic
    val databaseWrapper: SQLiteDatabaseWrapper?
        get() {
            synchronized(CoreServiceLocator::class.java) {
                // Returns null when databaseManager could not be obtained; otherwise opens the
                // database while holding the class lock.
                val databaseManager = databaseManager ?: return null
                return databaseManager.openDatabase()
            }
        }

    /**
     * A new cleaner on every read.
     */
    @get:JvmStatic
    val sdkCleaningUtil: DataCleaner
        get() = DataCleaner()

    /**
     * Each read builds a new applier around a new DevicePerformanceClassHelper.
     */
    @get:JvmStatic
    val limitConstraintApplier: LimitConstraintApplier get() = LimitConstraintsApplierImpl(devicePerformanceClassHelper)

    val devicePerformanceClassHelper: DevicePerformanceClassHelper get() = DevicePerformanceClassHelper()

    /**
     * Always resolves to the DevicePerformanceManager object.
     */
    @get:JvmStatic
    val devicePerformanceClassConfig: DevicePerformanceFeature get() = DevicePerformanceManager

    /**
     * A new mapper on every read.
     */
    val platformMapper: Mapper<Pair<String, Int>, Int> get() = PlatformMapper()

    /**
     * Each call builds a new listener, but all of them share the one lazy toggle.
     */
    private fun getManualUserStepsConfigurationHandler(): FeatureFlagConfigs =
        ManualStepsFeatureFlagsListener(manualUserStepsConfigurationProvider)

    /**
     * Always the IBGEventBusExceptionHandlerImpl object.
     */
    @JvmStatic
    val eventBusExceptionHandler: IBGEventBusExceptionHandler get() = IBGEventBusExceptionHandlerImpl

    // region shared preferences
    @JvmStatic
    fun getInstabugSharedPreferences(
        context: Context,
        name: String,
    ): SharedPreferences? {
        // Creation goes through the shared-preferences executor's executeAndGet, and its result
        // may be null.
        val pref: SharedPreferences? =
            sharedPreferencesExecutor.executeAndGet<SharedPreferences> { // runs on background thread
                SharedPreferencesHolder.create(context, name)
            }
        // A null result is reported as a non-fatal with NullSharedPreferencesException, but it is
        // still returned, so callers must handle null.
        if (pref == null) {
            IBGDiagnostics.reportNonFatal(
                NullSharedPreferencesException(),
                "Trying to access sharedPref while being NULL",
            )
        }
        return pref
    }

    // endregion

    @get:JvmStatic
    val sharedPreferencesExecutor: ReturnableSingleThreadExecutor get() = PoolProvider.getSharedPrefExecutor()

    /**
     * Reads PoolProvider on every access; lazy properties above keep the executor they saw when
     * they were built.
     */
    @JvmStatic
    val orderedExecutor: OrderedExecutorService get() = PoolProvider.getInstance().orderedExecutor

    /**
     * When SettingsPreferences.getInstance() returns null, each value falls back to 0L, giving
     * QueueMonitoringHelper(0L, 0L). getInstance is called once per value, and a new helper is
     * built on each read.
     */
    val queueMonitoringHelper
        get() =
            QueueMonitoringHelper(
                SettingsPreferences.getInstance()?.getQueueSize() ?: 0L,
                SettingsPreferences.getInstance()?.getQueueTimeout() ?: 0L,
            )

    /**
     * Context is passed as a function reference and resolved when the cache calls it; a new cache
     * is built on each read.
     */
    val networkDiagnosticsCachingManager: NetworkDiagnosticsCache
        get() = SharedPrefsNetworkDiagnosticsCache(Belmetor::getApplicationContext)

    /**
     * A new handler on every read.
     */
    @JvmStatic
    val networkDiagnosticsConfigurationHandler: ApiResponseHandler get() = NetworkDiagnosticsResponseHandler()

    /**
     * A new provider on every read, so each caller gets its own instance.
     */
    @JvmStatic
    val networkDiagnosticsConfigurationProvider: NetworkDiagnosticsConfigurationProvider
        get() = CorePrefConfigurationProvider()

    @JvmStatic
    val screenshotCapture: ScreenshotCapture
        get() =
            run {
                // The run block only yields the ScreenshotRequestDispatcher object.
                ScreenshotRequestDispatcher
            }

    /**
     * Always the ActivityStartCounter object.
     */
    @JvmStatic
    val startedActivitiesCounter: StartedActivitiesCounter
        get() = ActivityStartCounter

    /**
     * Returns ATTRIBUTES_STORE_LIMIT, which is 100.
     */
    @get:JvmStatic
    val userAttributesStoreLimit: Int
        get() = ATTRIBUTES_STORE_LIMIT

    /**
     * Returns ATTRIBUTES_CHARACTERS_LIMIT, which is 90.
     */
    @get:JvmStatic
    val userAttributesCharactersLimit: Int
        get() = ATTRIBUTES_CHARACTERS_LIMIT
}
