/*
 * Builds and hands out the objects that UI tracing runs on: a repository, an activity-callback
 * dispatcher, a manager, a trace handler, a context factory and handlers for native and
 * cross-platform screens. The repository, dispatcher and manager are created once and cached in
 * volatile fields using a check, lock, check-again pattern, each locking on the object returned by
 * ServiceLocator.getServiceLocatorClass(). The trace handler and context factory are held only
 * through weak references, so they are rebuilt after being collected. The manager and the handlers
 * built here all receive the same executor and the same cached repository.
 */
package ai.belmetor.apm.uitrace.di

import ai.belmetor.apm.di.DefaultContextProvider
import ai.belmetor.apm.di.ServiceLocator
import ai.belmetor.apm.screenrendering.di.ScreenRenderingServiceLocator
import ai.belmetor.apm.screenrendering.repo.ScreenRenderingRepositoryProvider
import ai.belmetor.apm.uitrace.PowerManagementCallbackFactory
import ai.belmetor.apm.uitrace.UiTraceContext
import ai.belmetor.apm.uitrace.UiTraceContextFactory
import ai.belmetor.apm.uitrace.WebViewTraceHandlerFactory
import ai.belmetor.apm.uitrace.activitycallbacks.ActivityCallbackDispatcher
import ai.belmetor.apm.uitrace.activitycallbacks.LegacyActivityCallbacks
import ai.belmetor.apm.uitrace.activitycallbacks.UiTraceActivityCallback
import ai.belmetor.apm.uitrace.handler.CpUiTraceHandler
import ai.belmetor.apm.uitrace.handler.NativeUiTraceHandler
import ai.belmetor.apm.uitrace.handler.UiTraceHandlerImpl
import ai.belmetor.apm.uitrace.handler.UiTraceHandler
import ai.belmetor.apm.uitrace.handler.UiTraceStateHandler
import ai.belmetor.apm.uitrace.manager.UiTraceFeature
import ai.belmetor.apm.uitrace.manager.UiTraceManager
import ai.belmetor.apm.uitrace.repo.UiTraceRepository
import ai.belmetor.apm.uitrace.repo.UiTraceRepositoryImpl
import ai.belmetor.library.BuildFieldsProvider
import ai.belmetor.library.factory.ParameterizedFactory
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.util.threading.PoolProvider
import android.os.Build
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

internal object UiTraceServiceLocator {

    /**
     * Volatile so that a thread reading it outside the lock in getRepository sees the instance
     * once another thread has published it.
     */
    @Volatile
    private var uiTraceRepository: UiTraceRepository? = null

    @Volatile
    private var activityCallbacksHandler: ActivityCallbackDispatcher? = null

    /**
     * Stays null below API 16 because getManager never stores a null result, so every call on
     * those devices takes the lock again.
     */
    @Volatile
    private var uiTraceManager: UiTraceFeature? = null

    /**
     * Held weakly: once nothing else references the handler and it is collected, getUiTraceHandler
     * builds a new one.
     */
    private var uiTraceHandlerRef: WeakReference<UiTraceHandler?>? = null
    private var factoryRef: WeakReference<ParameterizedFactory<UiTraceContext, Long>>? =
        null

    /**
     * Created on first use through PoolProvider under the name ui-traces-executor and then reused
     * by the manager and by every handler built here.
     */
    private val uiTracesExecutor: Executor by lazy { PoolProvider.getSingleThreadExecutor("ui-traces-executor") }

    /**
     * Returns null without building anything when there is no session cache; getUiTraceHandler
     * then stores nothing, so the next call tries again.
     */
    private fun createUiTraceHandler(): UiTraceHandler? {
        val sessionCache = ServiceLocator.getSessionCache() ?: return null
        val uiTraceCache = ServiceLocator.getUiTraceCache()
        return UiTraceHandlerImpl(
            cacheHandler = uiTraceCache,
            metaDataCacheHandler = sessionCache,
            configurationProvider = ServiceLocator.getConfigurationProvider(),
            logger = ServiceLocator.getInternalLogger(),
        )
    }

    /**
     * The web view factory passed in may be null, because createWebViewFactory returns null for
     * every other platform value.
     */
    private fun createFactory(): ParameterizedFactory<UiTraceContext, Long> {
        return UiTraceContextFactory(
            webViewTraceFactory = createWebViewFactory(),
            powerManagementCallbackFactory = PowerManagementCallbackFactory(),
        )
    }

    /**
     * Runs inside getManager's lock. The nested getActivityCallbacksHandler and getRepository
     * calls lock on the value from the same accessor, and JVM monitors are reentrant, so the
     * thread that already holds the lock can take it again.
     */
    private fun createUiTraceManager(): UiTraceManager {
        val callbacks = getActivityCallbacksHandler()
        val cacheProvider = UiTraceModelProvider()
        val lifecycleListener = UiTraceEventListener()
        val eventDispatcher = UiTraceEventDispatcher()
        val configurationProvider = ServiceLocator.getConfigurationProvider()
        val executor = getExecutor()
        val repository = getRepository()
        val tracker = BelmetorInternalTrackingDelegate.getInstance()
        val deviceState = ServiceLocator.getDeviceStateProvider()
        val settings = SettingsManager.getInstance()
        val logger = ServiceLocator.getInternalLogger()
        val context = DefaultContextProvider()

        return UiTraceManager(
            compositeCallbacks = callbacks,
            nativeHandlerProvider = cacheProvider,
            cpHandlerProvider = lifecycleListener,
            customCallbacksProvider = eventDispatcher,
            configurationProvider = configurationProvider,
            executor = executor,
            repo = repository,
            internalTrackingDelegate = tracker,
            deviceStateProvider = deviceState,
            settingsManager = settings,
            logger = logger,
            contextProvider = context,
        )
    }

    /**
     * Each call builds a new tracking handler for the repository; getRepository calls it only
     * under the lock, so normally this runs once.
     */
    private fun createRepository(): UiTraceRepository {
        val storage = UiTraceStorage()
        val cacheHandler = UiTraceCacheWriter()
        val logger = ServiceLocator.getInternalLogger()
        val tracker = createTrackingHandler()
        return UiTraceRepositoryImpl(
            handlerProvider = storage,
            uiTraceWrapperFactoryProvider = cacheHandler,
            logger = logger,
            uiTraceWrapperHandler = tracker,
        )
    }

    private fun createTrackingHandler(): UiTraceStateHandler {
        val screenChangeTracker = UiTraceInteractionTracker()
        val sequenceNumberProvider = UiTraceSpanRecorder()
        val settingsProvider = UiTraceSettingsProvider()
        val sessionHandler = ServiceLocator.getSessionHandler()

        return UiTraceStateHandler(
            batteryLevelChangeBroadcastProvider = screenChangeTracker,
            powerSaveModeBroadcastProvider = sequenceNumberProvider,
            webViewTraceManagerProvider = settingsProvider,
            sessionHandler = sessionHandler,
        )
    }

    // Only created when the early platform is 2
    private fun createWebViewFactory(): WebViewTraceHandlerFactory? {
        // The platform value is read with the application context; any other value leaves the
        // context factory without web view support.
        if (SettingsManager.getInstance()
                .getEarlyCurrentPlatform(ServiceLocator.getApplicationContext()) != 2
        ) return null
        val factory = ServiceLocator.getWebViewTrackerFactory()
        val listener = WebViewTraceListener()
        val settingsProvider = UiTraceSettingsProvider()
        return WebViewTraceHandlerFactory(
            webViewTraceListenerParametrizedFactory = factory,
            webViewConfigurationProvider = listener,
            webViewTraceManagerProvider = settingsProvider,
        )
    }

    /**
     * Checks the version reported by BuildFieldsProvider, not Build.VERSION directly, against
     * Jelly Bean (API 16).
     */
    private fun isPreApi16() = BuildFieldsProvider.provideBuildVersion() < Build.VERSION_CODES.JELLY_BEAN

    @JvmStatic
    fun getActivityCallbacks(): UiTraceActivityCallback? {
        // Below API 16 each call returns a new, uncached LegacyActivityCallbacks; from API 16
        // every call returns the one shared dispatcher.
        if (isPreApi16()) {
            return LegacyActivityCallbacks()
        }
        return getActivityCallbacksHandler()
    }

    @JvmStatic
    fun getManager(): UiTraceFeature? =
        uiTraceManager ?: synchronized(ServiceLocator.getServiceLocatorClass()) {
            var localInstance: UiTraceFeature? = uiTraceManager
            if (localInstance == null) {
                localInstance = if (isPreApi16()) null else createUiTraceManager()
                if (localInstance != null) {
                    uiTraceManager = localInstance
                }
            }
            localInstance
        }

    @JvmStatic
    fun getExecutor(): Executor = uiTracesExecutor

    @JvmStatic
    fun getRepository(): UiTraceRepository =
        uiTraceRepository ?: synchronized(ServiceLocator.getServiceLocatorClass()) {
            var localInstance: UiTraceRepository? = uiTraceRepository
            if (localInstance == null) {
                localInstance = createRepository()
                uiTraceRepository = localInstance
            }
            localInstance
        }

    /**
     * Returns null when ScreenRenderingServiceLocator has no session cache; otherwise builds a new
     * CpUiTraceHandler on every call, sharing the cached executor and repository.
     */
    fun createScreenRenderingHandler(): CpUiTraceHandler? {
        val screenRenderingSaveStrategy = ScreenRenderingServiceLocator.getSessionCache()

        return screenRenderingSaveStrategy?.let {
            CpUiTraceHandler(
                internalTrackingDelegate = BelmetorInternalTrackingDelegate.getInstance(),
                executor = getExecutor(),
                configurationProvider = ServiceLocator.getConfigurationProvider(),
                repo = getRepository(),
                logger = ServiceLocator.getInternalLogger(),
                deviceStateProvider = ServiceLocator.getDeviceStateProvider(),
                screenRenderingRepo = ScreenRenderingRepositoryProvider.getRepository(),
                screenRenderingSaveStrategy = screenRenderingSaveStrategy,
            )
        }
    }

    /**
     * Builds a new NativeUiTraceHandler on every call; unlike the dispatcher, nothing is cached
     * here.
     */
    fun createActivityCallbacksHandler(): UiTraceActivityCallback {
        return NativeUiTraceHandler(
            executor = getExecutor(),
            repo = getRepository(),
            configurationProvider = ServiceLocator.getConfigurationProvider(),
            logger = ServiceLocator.getInternalLogger(),
            deviceStateProvider = ServiceLocator.getDeviceStateProvider(),
            screenRenderingRepo = ScreenRenderingRepositoryProvider.getRepository(),
        )
    }

    fun getActivityCallbacksHandler(): ActivityCallbackDispatcher {
        return activityCallbacksHandler ?: synchronized(ServiceLocator.getServiceLocatorClass()) {
            var localInstance: ActivityCallbackDispatcher? = activityCallbacksHandler
            if (localInstance == null) {
                localInstance = ActivityCallbackDispatcher()
                activityCallbacksHandler = localInstance
            }
            localInstance
        }
    }

    /**
     * The first weak read avoids the lock while the handler is still alive; the second read inside
     * the lock picks up a handler stored by another thread in the meantime.
     */
    fun getUiTraceHandler(): UiTraceHandler? {
        val localInstance = uiTraceHandlerRef?.get()

        if (localInstance != null) return localInstance
        synchronized(ServiceLocator.getServiceLocatorClass()) {
            val localInstance = uiTraceHandlerRef?.get()

            if (localInstance != null) return localInstance
            return createUiTraceHandler()?.also {
                uiTraceHandlerRef = WeakReference(it)
            }
        }
    }

    /**
     * Returns the UiTraceContext factory from createFactory. The result is never null in practice
     * because createFactory always returns an instance, even though the declared type allows null.
     */
    fun getWebViewFactory(): ParameterizedFactory<UiTraceContext, Long>? {
        val localInstance = factoryRef?.get()

        if (localInstance != null) return localInstance
        synchronized(ServiceLocator.getServiceLocatorClass()) {
            val localInstance = factoryRef?.get()

            if (localInstance != null) return localInstance
            return createFactory().also {
                factoryRef = WeakReference(it)
            }
        }
    }
}
