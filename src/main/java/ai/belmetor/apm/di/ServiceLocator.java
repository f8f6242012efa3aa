/*
 * Builds and hands out the APM module's shared collaborators, such as caches, handlers, mappers,
 * executors and configuration objects, from static methods, so callers anywhere in the module
 * never wire them by hand. Most get... methods create an instance on first use and keep it in a
 * static field, held strongly, through volatile double-checked locking, or through a WeakReference
 * that lets the object be collected and rebuilt on a later call. Most create... methods return a
 * new object on every call. All locking uses the ServiceLocator class monitor, which Java lets the
 * same thread re-enter, so one getter can call another while holding it. Many getters need an
 * application context, a database manager, shared preferences or the configuration provider; they
 * return null when these are missing and do not store that null, so the next call tries again.
 */
package ai.belmetor.apm.di;

import ai.belmetor.apm.model.APMNetworkLog;
import ai.belmetor.apm.ApmConfigurationLogger;
import ai.belmetor.apm.FeatureSessionDataControllerImpl;
import ai.belmetor.apm.appStateDispacher.AppStateDispatcher;
import ai.belmetor.apm.cache.handler.applaunch.AppLaunchCache;
import ai.belmetor.apm.cache.handler.applaunch.AppLaunchCacheImpl;
import ai.belmetor.apm.cache.handler.fragments.FragmentCache;
import ai.belmetor.apm.cache.handler.fragments.FragmentCacheHandler;
import ai.belmetor.apm.cache.handler.fragments.FragmentCacheHandlerImpl;
import ai.belmetor.apm.cache.handler.fragments.FragmentCacheImpl;
import ai.belmetor.apm.cache.handler.networklog.NetworkLogCacheHandler;
import ai.belmetor.apm.cache.handler.networklog.NetworkLogCacheHandlerImpl;
import ai.belmetor.apm.cache.handler.networklog.NetworkLogCacheManager;
import ai.belmetor.apm.cache.handler.networklog.NetworkLogCacheManagerImpl;
import ai.belmetor.apm.cache.handler.networklog.NetworkTraceCacheHandler;
import ai.belmetor.apm.cache.handler.networklog.NetworkTraceCacheHandlerImpl;
import ai.belmetor.apm.cache.handler.session.SessionCache;
import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandler;
import ai.belmetor.apm.cache.handler.session.SessionMetaDataCacheHandlerImpl;
import ai.belmetor.apm.cache.handler.uitrace.UiLoadingCacheHandler;
import ai.belmetor.apm.cache.handler.uitrace.UiLoadingCacheHandlerImpl;
import ai.belmetor.apm.cache.handler.uitrace.UiTraceCacheHandler;
import ai.belmetor.apm.cache.handler.uitrace.UiTraceCacheHandlerImpl;
import ai.belmetor.apm.common.concurrent.ApmExecutor;
import ai.belmetor.apm.configuration.ConfigurationBuilder;
import ai.belmetor.apm.configuration.ConfigurationBuilderImpl;
import ai.belmetor.apm.configuration.ApmConfigurationProvider;
import ai.belmetor.apm.configuration.ConfigurationProviderImpl;
import ai.belmetor.apm.configuration.ConfigurationSettings;
import ai.belmetor.apm.configuration.ConfigurationSettingsImpl;
import ai.belmetor.apm.configuration.ConfigurationProvider;
import ai.belmetor.apm.configuration.PersistentPropertyFactory;
import ai.belmetor.apm.configuration.PreferencePropertyFactory;
import ai.belmetor.apm.configuration.SessionSettings;
import ai.belmetor.apm.configuration.SharedPreferencesPropertyFactory;
import ai.belmetor.apm.fragment.FragmentCapturing;
import ai.belmetor.apm.fragment.FragmentCapturingController;
import ai.belmetor.apm.fragment.FragmentTimeMetricsListener;
import ai.belmetor.apm.fragment.FragmentTimeMetricsListenerImpl;
import ai.belmetor.apm.handler.applaunch.AppLaunchHandler;
import ai.belmetor.apm.handler.applaunch.DefaultAppLaunchHandler;
import ai.belmetor.apm.handler.attributes.AttributesHandler;
import ai.belmetor.apm.handler.attributes.NetworkTraceListenerRegistryImpl;
import ai.belmetor.apm.handler.fragment.FragmentSpansHandler;
import ai.belmetor.apm.handler.fragment.FragmentSpansHandlerImpl;
import ai.belmetor.apm.handler.networklog.NetworkLogHandler;
import ai.belmetor.apm.handler.networklog.NetworkLogHandlerImpl;
import ai.belmetor.apm.handler.session.SessionHandler;
import ai.belmetor.apm.handler.session.SessionHandlerImpl;
import ai.belmetor.apm.handler.session.SessionListenerRegistry;
import ai.belmetor.apm.handler.session.SessionListenerRegistryImpl;
import ai.belmetor.apm.handler.uitrace.customuitraces.CustomUiTraceHandler;
import ai.belmetor.apm.handler.uitrace.customuitraces.CustomUiTraceManager;
import ai.belmetor.apm.handler.uitrace.uiloading.LegacyUiLoadingMetricsFactory;
import ai.belmetor.apm.handler.uitrace.uiloading.UiLoadingMetricHandler;
import ai.belmetor.apm.handler.uitrace.uiloading.UiLoadingMetricHandlerImpl;
import ai.belmetor.apm.handler.uitrace.uiloading.UiLoadingMetricsFactory;
import ai.belmetor.apm.handler.uitrace.uiloading.UiLoadingMetricsFactoryApi29;
import ai.belmetor.apm.lifecycle.AppLaunchMetricsCollector;
import ai.belmetor.apm.lifecycle.LifecycleCallbacks;
import ai.belmetor.apm.lifecycle.LifecycleCallbacksImpl;
import ai.belmetor.apm.lifecycle.LifecycleHandler;
import ai.belmetor.apm.lifecycle.LifecycleRegistry;
import ai.belmetor.apm.lifecycle.AppLaunchMetricsProvider;
import ai.belmetor.apm.logger.internal.InternalLogger;
import ai.belmetor.apm.networkinterception.NetworkLogMapper;
import ai.belmetor.apm.networkinterception.configuration.NetworkInterceptionConfigImpl;
import ai.belmetor.apm.networkinterception.configuration.NetworkInterceptionConfiguration;
import ai.belmetor.apm.networkinterception.external_network_trace.RandomIntSupplier;
import ai.belmetor.apm.networkinterception.external_network_trace.TimestampSupplier;
import ai.belmetor.apm.networkinterception.external_network_trace.W3CExternalNetworkTraceIdFactory;
import ai.belmetor.apm.networkinterception.external_network_trace.W3CExternalTraceIdProvider;
import ai.belmetor.apm.networkinterception.map.NetworkLogSnapshotMapper;
import ai.belmetor.apm.networkinterception.repository.NetworkLogRepository;
import ai.belmetor.apm.networkinterception.repository.NetworkLogRepositoryImpl;
import ai.belmetor.apm.networkinterception.sanitization.InstabugRequestSanitizerFactory;
import ai.belmetor.apm.networkinterception.sanitization.SanitizerChainFactory;
import ai.belmetor.apm.networkinterception.sanitization.UserDefinedSanitizerFactory;
import ai.belmetor.apm.networking.handler.NetworkingHandler;
import ai.belmetor.apm.networking.handler.NetworkingHandlerImpl;
import ai.belmetor.apm.networking.mapping.applaunch.AppLaunchMapper;
import ai.belmetor.apm.networking.mapping.applaunch.AppLaunchMapperImpl;
import ai.belmetor.apm.networking.mapping.fragment_span.FragmentSpanMapper;
import ai.belmetor.apm.networking.mapping.fragment_span.FragmentSpanMapperImpl;
import ai.belmetor.apm.networking.mapping.networklog.NetworkingNetworkLogMapper;
import ai.belmetor.apm.networking.mapping.networklog.NetworkingNetworkLogMapperImpl;
import ai.belmetor.apm.networking.mapping.screenrendering.ScreenRenderingJsonMapper;
import ai.belmetor.apm.networking.mapping.screenrendering.ScreenRenderingMapper;
import ai.belmetor.apm.networking.mapping.sessions.SessionJsonMapper;
import ai.belmetor.apm.networking.mapping.sessions.SessionMapper;
import ai.belmetor.apm.networking.mapping.sessions.SessionMapperImpl;
import ai.belmetor.apm.networking.mapping.uiloading.UiLoadingMapper;
import ai.belmetor.apm.networking.mapping.uiloading.UiLoadingMapperImpl;
import ai.belmetor.apm.networking.mapping.uitrace.UiTraceMapper;
import ai.belmetor.apm.networking.mapping.uitrace.UiTraceMapperImpl;
import ai.belmetor.apm.preferences.ApmSharedPreferencesProvider;
import ai.belmetor.apm.sanitization.Sanitizer;
import ai.belmetor.apm.screenrendering.di.ScreenRenderingServiceLocator;
import ai.belmetor.apm.screenrendering.repo.ScreenRenderingRepositoryProvider;
import ai.belmetor.apm.sync.SyncManager;
import ai.belmetor.apm.sync.SyncManagerImpl;
import ai.belmetor.apm.uitrace.UiTraceSessionMapper;
import ai.belmetor.apm.uitrace.activitycallbacks.UiTraceActivityCallback;
import ai.belmetor.apm.util.AppBackgroundUtilsKt;
import ai.belmetor.apm.util.device.DeviceStateProvider2;
import ai.belmetor.apm.util.device.DeviceStateProviderImpl;
import ai.belmetor.apm.util.logging.InternalLoggerPenalty;
import ai.belmetor.apm.util.plugin.PluginManager;
import ai.belmetor.apm.util.powermanagement.PowerSaveModeBroadcast;
import ai.belmetor.apm.util.powermanagement.BatteryLevelChangeBroadcast;
import ai.belmetor.apm.v3_session_data_readiness.SessionDataReadinessHandler;
import ai.belmetor.apm.v3_session_data_readiness.SessionDataReadinessHandlerImpl;
import ai.belmetor.apm.v3_session_data_readiness.SessionDataReadinessProvider;
import ai.belmetor.apm.webview.vital.WebVitalsTracker;
import ai.belmetor.apm.webview.webview_trace.WebViewTraceMapper;
import ai.belmetor.apm.webview.webview_trace.configuration.WebViewTraceConfig;
import ai.belmetor.apm.webview.webview_trace.configuration.WebViewTraceConfigurations;
import ai.belmetor.apm.webview.webview_trace.configuration.WebViewTraceConfigParser;
import ai.belmetor.apm.webview.webview_trace.flow.CompositeFlow;
import ai.belmetor.apm.webview.webview_trace.flow.EventFlow;
import ai.belmetor.apm.webview.webview_trace.flow.PageLoadFlow;
import ai.belmetor.apm.webview.webview_trace.flow.ThresholdFlow;
import ai.belmetor.apm.webview.webview_trace.flow.ViewStateFlow;
import ai.belmetor.apm.webview.webview_trace.handler.WebViewEventHandlerImpl;
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceDao;
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceDataSource;
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceFactory;
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceFlowHandlerGroup;
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceHandler;
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceRepository;
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceRepositoryImpl;
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTracker;
import ai.belmetor.apm.webview.webview_trace.handler.WebViewTraceTracker;
import ai.belmetor.apm.webview.webview_trace.manager.WebViewTraceController;
import ai.belmetor.apm.webview.webview_trace.manager.WebViewTraceControllerImpl;
import ai.belmetor.apm.webview.webview_trace.model.VitalsJsonMapper;
import ai.belmetor.apm.webview.webview_trace.model.WebViewTraceCacheMapper;
import ai.belmetor.apm.webview.webview_trace.util.SizeEventResolver;
import ai.belmetor.apm.webview.webview_trace.util.UrlSanitizer;
import ai.belmetor.apm.webview.webview_trace.util.UrlSanitizerImpl;
import ai.belmetor.library.AppLaunchIDProvider;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.SpanIDProvider;
import ai.belmetor.library.core.eventbus.OnSessionCrashedEventBus;
import ai.belmetor.library.factory.ParameterizedFactory;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.internal.utils.stability.handler.exception.ExceptionHandler;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkinterception.NetworkInterceptionExternalServiceLocator;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.utils.IBGDomainProvider;
import ai.belmetor.library.sessionV3.providers.FeatureSessionDataController;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.library.util.LimitConstraintApplier;
import ai.belmetor.library.util.debug.DebugUtils;
import ai.belmetor.library.util.debug.DebugUtilsImpl;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.library.util.threading.PriorityThreadFactory;
import ai.belmetor.library.webview.di.ExternalWebViewServiceLocator;
import ai.belmetor.library.webview.di.WebViewServiceLocator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Only static members are declared here, so the class is used through its name and never
 * instantiated; every stored field below is process-wide state shared by all callers.
 */
public abstract class ServiceLocator {

    /**
     * Maps a trace id to the single-thread ThreadPoolExecutor that getThreadExecutor built for it.
     * The raw Map type means values are cast when read. The field stays null until the first
     * executor is requested, and clearCaches sets it back to null, which drops the map but leaves
     * executors already handed out running.
     */
    @Nullable
    private static Map threadExecutors = null;
    @Nullable
    private static AppLaunchHandler appLaunchHandler = null;

    @Nullable
    private static AppLaunchCache cacheAppLaunchHandler = null;
    @Nullable
    private static SessionHandler sessionHandler;
    /**
     * This and the other WeakReference holders keep their object only while some caller holds a
     * strong reference to it. Once it is collected, the matching getter builds a new instance, so
     * two calls can return different objects.
     */
    @Nullable
    private static WeakReference<SessionMetaDataCacheHandler> sessionCacheRef;
    @Nullable
    private static WeakReference<NetworkingHandler> networkingHandlerRef;
    @Nullable
    private static WeakReference<SessionMapper> sessionsMappingRef;
    @Nullable
    private static WeakReference<UiTraceMapper> uiTraceMappingRef;
    /**
     * Held strongly and created lazily by getUiTraceCache; clearCaches resets it so the next call
     * builds a fresh handler.
     */
    @Nullable
    private static UiTraceCacheHandler uiTraceCache;
    @Nullable
    private static UiLoadingCacheHandler uiTraceCacheHandler;
    /**
     * Weak holder for whatever DatabaseManager.getInstance() returned; it is refreshed whenever it
     * is empty or has been collected.
     */
    @Nullable
    private static WeakReference<DatabaseManager> databaseManagerRef;
    @Nullable
    private static SessionListenerRegistry sessionState;
    /**
     * Stays null until both power broadcasts can be built, which needs an application context;
     * clearCaches resets it.
     */
    private static CustomUiTraceHandler customUiTraceHandler;
    private static AttributesHandler attributesHandler;

    @Nullable
    private static LifecycleHandler lifecycleHandler;
    private static LifecycleRegistry lifecycleRegistry;
    @Nullable
    private static LifecycleCallbacks lifecycleCallbacks;

    @Nullable
    private static NetworkLogRepository networkSanitizerRepository;

    /**
     * volatile so the unlocked first read in getFragmentCacheHandler sees a fully built object
     * published by another thread; the same double-checked pattern backs the other volatile fields
     * below.
     */
    @Nullable
    private static volatile FragmentCacheHandler fragmentCacheHandler;


    private static volatile FragmentCache fragmentCache;

    @Nullable
    private static SyncManager syncManager;

    /**
     * The first call fixes the callbacks instance. A later call with a different context or
     * isCrossPlatform value gets the existing instance unchanged, until some code sets the field
     * back to null.
     */
    public static synchronized LifecycleCallbacks getLifecycleCallbacks(final Context context, final boolean isCrossPlatform
    ) {
        if (lifecycleCallbacks == null) {
            // The lambda captures the context, so the background check runs again each time the
            // callbacks ask for it instead of being read once here.
            lifecycleCallbacks = new LifecycleCallbacksImpl(() -> getBooleanFromContext(context), isCrossPlatform, createLifecycleStateProvider());
        }

        return lifecycleCallbacks;
    }

    @Nullable
    private static Context appContext;

    /**
     * Returns a boxed Boolean so the result fits the supplier that LifecycleCallbacksImpl
     * receives.
     */
    private static Boolean getBooleanFromContext(Context context) {
        return AppBackgroundUtilsKt.isAppInBackground(context);
    }

    /**
     * A context set here takes precedence in getApplicationContext. Passing null restores the
     * fallback to the library's own application context.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * As with getLifecycleCallbacks, only the arguments of the first call matter; later arguments
     * are ignored once the handler exists.
     */
    public static synchronized LifecycleHandler getLifecycleHandler(final Context context, final boolean isCrossPlatform) {
        if (lifecycleHandler == null) {
            lifecycleHandler = new LifecycleHandler(context, isCrossPlatform);
        }

        return lifecycleHandler;
    }

    @Nullable
    private static ConfigurationProviderImpl configurationProvider;

    /**
     * Returns one executor per trace id, so all work submitted for an id runs one task at a time
     * on a single thread, queued behind earlier tasks. For example, two calls with "ui_trace"
     * return the same executor, and a call with "network" gets a separate one. Each new executor
     * has one core and one maximum thread, an unbounded LinkedBlockingQueue and a 30-minute
     * keep-alive.
     */
    @NonNull
    public static synchronized Executor getThreadExecutor(String traceId) {
        Map traceExecutors = threadExecutors;
        if (traceExecutors == null) {
            traceExecutors = new ConcurrentHashMap<>();
        }

        // The map holds raw values, so the cast brings back the concrete type. A missing id yields
        // null and leads to creation below.
        ThreadPoolExecutor traceExecutor = (ThreadPoolExecutor) traceExecutors.get(traceId);
        if (traceExecutor == null) {
            traceExecutor = new ThreadPoolExecutor(
                    1,
                    1,
                    30L,
                    TimeUnit.MINUTES,
                    new LinkedBlockingQueue<>(),
                    new PriorityThreadFactory(traceId, 10));
            // Lets even the single core thread end after 30 idle minutes, so executors for
            // inactive trace ids hold no thread; a later task starts a new one.
            traceExecutor.allowCoreThreadTimeOut(true);

            traceExecutors.put(traceId, traceExecutor);
            // The static field is assigned only after the first insertion, so a newly created map
            // becomes visible only once it holds an entry.
            threadExecutors = traceExecutors;
        }

        return traceExecutor;
    }

    @Nullable
    private static FragmentCacheHandlerImpl createFragmentCacheHandler() {
        DatabaseManager databaseManager = getDatabaseManager();
        if (databaseManager == null) {
            return null;
        }

        return new FragmentCacheHandlerImpl(getInternalLogger(),
                databaseManager,
                getAppLaunchIdProvider()
        );
    }

    /**
     * Fragment Cache handler
     *
     * @return Nullable FragmentCacheHandler
     */
    @Nullable
    public static FragmentCacheHandler getFragmentCacheHandler() {
        // Double-checked creation: the lock is taken only while the field is null. A null result
        // from createFragmentCacheHandler is stored as null, so the next call attempts creation
        // again.
        FragmentCacheHandler handler = fragmentCacheHandler;
        if (handler == null) {
            synchronized (ServiceLocator.class) {
                handler = fragmentCacheHandler;
                if (handler == null) {
                    handler = createFragmentCacheHandler();
                    fragmentCacheHandler = handler;
                }
            }
        }
        return handler;
    }

    /**
     * get Fragment Cache
     *
     * @return cache
     */
    public static FragmentCache getFragmentCache() {
        // Has no dependencies, so unlike the handler above it can never come back null.
        FragmentCache cache = fragmentCache;
        if (cache == null) {
            synchronized (ServiceLocator.class) {
                cache = fragmentCache;
                if (cache == null) {
                    cache = new FragmentCacheImpl();
                    fragmentCache = cache;
                }
            }
        }
        return cache;
    }

    /**
     * Delegates to PoolProvider with the given tag and keeps nothing here, so whether repeated
     * calls share an executor is up to PoolProvider.
     */
    public static synchronized Executor getSingleThreadExecutor(@NonNull String tag) {
        return PoolProvider.getSingleThreadExecutor(tag);
    }

    @Nullable
    private static volatile FragmentSpansHandler fragmentHandler;

    @Nullable
    private static volatile WeakReference<WebViewTraceDataSource> webViewTraceHandlerRef;

    @Nullable
    private static volatile WeakReference<WebViewTraceHandler> webViewEventHandlerRef;

    @Nullable
    private static volatile WebViewTraceController webViewTraceManager;


    @Nullable
    private static volatile WeakReference<SizeEventResolver> webViewUtilRef;

    @Nullable
    private static volatile WebViewTraceConfigurations webViewTraceConfiguration;

    /**
     * Needs both the fragment cache handler, which depends on the database, and the session cache;
     * if either is null it returns null and builds no handler.
     */
    private static FragmentSpansHandler createFragmentHandler() {
        FragmentCacheHandler cacheHandler = getFragmentCacheHandler();
        SessionMetaDataCacheHandler sessionHandler = getSessionCache();

        if (cacheHandler == null || sessionHandler == null) {
            return null;
        }

        return new FragmentSpansHandlerImpl(cacheHandler, getFragmentCache(),
                sessionHandler, getConfigurationProvider(),
                getInternalLogger());
    }

    /**
     * Same double-checked pattern as getFragmentCacheHandler; a null from createFragmentHandler is
     * not kept, so later calls retry once the database is available.
     */
    public static FragmentSpansHandler getFragmentHandler() {
        FragmentSpansHandler handler = fragmentHandler;
        if (handler == null) {
            synchronized (ServiceLocator.class) {
                handler = fragmentHandler;
                if (handler == null) {
                    handler = createFragmentHandler();
                    fragmentHandler = handler;
                }
            }
        }
        return handler;
    }

    @Nullable
    public static WebViewTraceDataSource getWebViewTraceHandler() {
        if (dereference(webViewTraceHandlerRef) == null) {
            synchronized (ServiceLocator.class) {
                if (dereference(webViewTraceHandlerRef) == null) {
                    webViewTraceHandlerRef = createWebViewHandlerReference();
                }

            }
        }
        // The reference is read again instead of reusing the earlier checked value, because the
        // field may have been replaced inside the locked block.
        return (WebViewTraceDataSource) dereference(webViewTraceHandlerRef);
    }

    @Nullable
    public static WebViewTraceHandler getWebViewEventHandler() {
        if (dereference(webViewEventHandlerRef) == null) {
            synchronized (ServiceLocator.class) {
                if (dereference(webViewEventHandlerRef) == null) {
                    webViewEventHandlerRef = createWebViewEventHandlerReference();
                }
            }
        }
        return (WebViewTraceHandler) dereference(webViewEventHandlerRef);
    }

    @Nullable
    private static volatile ParameterizedFactory networkTraceFactory;

    /**
     * Builds a single factory for W3C-style external trace ids from a timestamp supplier and a
     * random-integer supplier, combined with the configuration provider.
     */
    public static ParameterizedFactory getExternalNetworkTraceFactory() {
        if (networkTraceFactory == null) {
            synchronized (ServiceLocator.class) {
                if (networkTraceFactory == null) {
                    networkTraceFactory = new W3CExternalNetworkTraceIdFactory(
                            getConfigurationProvider(),
                            new W3CExternalTraceIdProvider(
                                    new TimestampSupplier(),
                                    new RandomIntSupplier()
                            )
                    );
                }
            }
        }
        return networkTraceFactory;
    }

    @Nullable
    public static WebViewTraceController getWebViewTraceManager() {
        if (webViewTraceManager == null) {
            synchronized (ServiceLocator.class) {
                if (webViewTraceManager == null) {
                    webViewTraceManager = createWebViewManager();
                }
            }
        }
        return webViewTraceManager;
    }

    @Nullable
    public static SizeEventResolver getWebViewUtil() {
        if (dereference(webViewUtilRef) == null) {
            synchronized (ServiceLocator.class) {
                if (dereference(webViewUtilRef) == null) {
                    webViewUtilRef = createWebViewUtilReference();
                }
            }
        }
        return (SizeEventResolver) dereference(webViewUtilRef);
    }

    /**
     * Returns null both for a missing reference and for a reference whose object has been
     * collected; callers cast the result to the expected type.
     */
    @Nullable
    private static Object dereference(@Nullable WeakReference weakReference) {
        Object obj;
        if (weakReference != null) {
            obj = weakReference.get();
        } else {
            obj = null;
        }
        return obj;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Nullable
    private static WebViewTraceController createWebViewManager() {
        WebViewTraceConfigurations configurations = getWebViewTraceConfiguration();
        ApmConfigurationProvider configurationProvider = getConfigurationProvider();
        if (configurations == null || configurationProvider == null) {
            return null;
        }

        return new WebViewTraceControllerImpl(
                configurations,
                configurationProvider,
                ServiceLocator::getWebViewEventHandler,
                ServiceLocator::getInternalLogger,
                createWebViewExecutor(),
                WebViewServiceLocator.INSTANCE.getEventListenerRegistry()
        );
    }

    @Nullable
    private static WebViewTraceConfigurations createWebViewConfiguration() {
        ApmConfigurationProvider apmConfigurationProvider = getConfigurationProvider();
        PreferencePropertyFactory propertyFactory = getPropertyFactory();
        LimitConstraintApplier limitConstraintApplier = getLimitConstraintApplier();

        if (propertyFactory == null || apmConfigurationProvider == null) {
            return null;
        }

        return new WebViewTraceConfig(
                apmConfigurationProvider,
                limitConstraintApplier,
                propertyFactory,
                ExternalWebViewServiceLocator.INSTANCE.getExternalWebViewConfigurationsProvider()
        );
    }

    /**
     * The fast path returns without locking once a configuration exists. A null from
     * createWebViewConfiguration is stored, so every later call takes the lock and retries until
     * shared preferences are available.
     */
    public static WebViewTraceConfigurations getWebViewTraceConfiguration() {
        if (webViewTraceConfiguration != null) {
            return webViewTraceConfiguration;
        }

        synchronized (ServiceLocator.class) {
            if (webViewTraceConfiguration != null) {
                return webViewTraceConfiguration;
            }

            webViewTraceConfiguration = createWebViewConfiguration();
            return webViewTraceConfiguration;
        }
    }

    @Nullable
    public static ConfigurationProvider<JSONObject> createWebViewConfigurationHandler() {
        WebViewTraceConfigurations configurations = getWebViewTraceConfiguration();
        if (configurations == null) {
            return null;
        }

        return new WebViewTraceConfigParser(configurations);
    }


    @Nullable
    private static WeakReference<SizeEventResolver> createWebViewUtilReference() {
        DependencyProvider displayMetricsProvider = getDisplayMetricsSupplier();
        WebViewTraceConfigurations configurations = getWebViewTraceConfiguration();
        if (displayMetricsProvider == null || configurations == null) {
            return null;
        }

        return new WeakReference<>(new SizeEventResolver(displayMetricsProvider, configurations));
    }


    @Nullable
    private static WeakReference<WebViewTraceDataSource> createWebViewHandlerReference() {
        DatabaseManager dbManager = getDatabaseManager();
        if (dbManager == null) {
            return null;
        }

        return new WeakReference<>(new WebViewTraceDao(dbManager, getInternalLogger()));
    }

    @Nullable
    private static WeakReference<WebViewTraceHandler> createWebViewEventHandlerReference() {
        WebViewTraceDataSource traceHandler = getWebViewTraceHandler();
        SessionMetaDataCacheHandler sessionCache = getSessionCache();
        WebViewTraceConfigurations conf = getWebViewTraceConfiguration();
        if (traceHandler == null || sessionCache == null || conf == null) {
            return null;
        }

        return new WeakReference<>(new WebViewEventHandlerImpl(traceHandler, sessionCache, conf, getInternalLogger()));
    }

    /**
     * Each call wraps the ordered pool in a new ApmExecutor tagged for fragment events; nothing is
     * stored.
     */
    public static Executor getFragmentEventExecutor() {
        return createOrderedExecutor("FragmentEventDispatcher");
    }

    @Nullable
    private static volatile FragmentTimeMetricsListener fragmentProvider;

    @Nullable
    private static volatile FragmentCapturing fragmentController;

    /**
     * The provider argument is used only when the listener is first created. Later calls return
     * the existing listener and ignore the argument.
     */
    public static FragmentTimeMetricsListener getFragmentProvider(@NonNull DependencyProvider provider) {
        FragmentTimeMetricsListener listener = fragmentProvider;
        if (listener == null) {
            synchronized (ServiceLocator.class) {
                listener = fragmentProvider;
                if (listener == null) {
                    listener = new FragmentTimeMetricsListenerImpl(provider, getSessionHandler());
                    fragmentProvider = listener;
                }
            }
        }
        return listener;
    }

    /**
     * The same FragmentEventsProvider goes to the listener and the controller only when the
     * listener is created here. A listener that already exists keeps the provider it was built
     * with.
     */
    private static FragmentCapturing createFragmentController() {
        FragmentEventsProvider provider = new FragmentEventsProvider();
        return new FragmentCapturingController(
                getConfigurationProvider(),
                getFragmentProvider(provider),
                provider,
                getFragmentEventExecutor(),
                getInternalLogger()
        );
    }

    public static FragmentCapturing getFragmentController() {
        FragmentCapturing controller = fragmentController;
        if (controller == null) {
            synchronized (ServiceLocator.class) {
                controller = fragmentController;
                if (controller == null) {
                    controller = createFragmentController();
                    fragmentController = controller;
                }
            }
        }
        return controller;
    }

    public static Mapper createNetworkMapper() {
        return new NetworkLogSnapshotMapper();
    }

    public static NetworkLogMapper createNetworkInterceptionHandler() {
        return new NetworkLogMapper();
    }

    /**
     * Each call builds a new NetworkLogStore for the new cache handler.
     */
    public static NetworkLogCacheHandler createNetworkLogHandler() {
        return new NetworkLogCacheHandlerImpl(new NetworkLogStore());
    }

    public static Mapper createWebViewMapper() {
        return new WebViewTraceCacheMapper(getWebViewModelMapper());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static EventFlow createWebViewFlowEnd() {
        return new PageLoadFlow();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Nullable
    private static WebViewTraceFlowHandlerGroup createWebViewFlowHandlerGroup() {
        EventFlow networkFlow = createWebViewNetworkFlow();
        EventFlow endFlow;

        if (networkFlow != null) {
            endFlow = createWebViewFlowEnd();
        } else {
            return null;
        }

        // Flows are added in this order: threshold network flow, view-state flow, then the
        // page-load end flow. The end flow object is also passed separately to the group, so the
        // composite and the group share that one instance.
        List<EventFlow> list = new ArrayList<>();
        list.add(networkFlow);
        list.add(createWebViewFlowHandler());
        list.add(endFlow);

        return new WebViewTraceFlowHandlerGroup(
                new CompositeFlow(list),
                endFlow
        );
    }

    @NonNull
    public static DependencyProvider createWebViewFlowSupplier() {
        return () -> createWebViewFlowHandlerGroup();
    }

    public static Mapper getWebViewModelMapper() {
        return VitalsJsonMapper.Companion.createMapper();
    }

    @Nullable
    public static WebViewTraceRepository createWebViewHandler() {
        WebViewTraceConfigurations conf = getWebViewTraceConfiguration();
        WebViewTraceHandler handler = getWebViewEventHandler();
        if (conf == null || handler == null) {
            return null;
        }

        return new WebViewTraceRepositoryImpl(
                conf,
                handler,
                createWebViewFlowSupplier(),
                createWebViewMapper(),
                new HashMap<>()
        );
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Nullable
    public static EventFlow createWebViewNetworkFlow() {
        WebViewTraceConfigurations conf = getWebViewTraceConfiguration();

        if (conf == null) {
            return null;
        }

        return new ThresholdFlow(conf);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Nullable
    public static EventFlow createWebViewFlowHandler() {
        return new ViewStateFlow();

    }

    @RequiresApi(Build.VERSION_CODES.O)
    @Nullable
    public static WebViewTracker createWebViewTraceHandler(Long endTime) {
        if (DeviceStateProvider.getOSVersion() < Build.VERSION_CODES.O) {
            return null;
        }
        WebViewTraceRepository repo = createWebViewHandler();
        SizeEventResolver resolver = getWebViewUtil();

        if (repo == null || resolver == null) {
            return null;
        }

        // createWebViewExecutor is called twice, here and inside createParameterizedFactory, so
        // the tracker and its factory each get their own executor wrapper.
        return new WebViewTraceTracker(
                endTime,
                repo,
                resolver,
                createWebViewVital(),
                createParameterizedFactory(repo),
                createWebViewExecutor(),
                PoolProvider.getInstance().getMainThreadExecutor(), createWebViewVitalsUtil()
        );
    }

    /**
     * Each factory call with an end time runs createWebViewTraceHandler, so every tracker is built
     * fresh and may be null.
     */
    public static ParameterizedFactory<WebViewTracker, Long> getWebViewTrackerFactory() {
        return ServiceLocator::createWebViewTraceHandler;
    }

    private static ParameterizedFactory createParameterizedFactory(@Nullable final WebViewTraceRepository repository) {
        return new WebViewTraceFactory(repository, createWebViewExecutor());
    }

    /**
     * A new ApmExecutor named "WebViewExecutor" is wrapped around PoolProvider's ordered executor
     * on each call.
     */
    public static Executor createWebViewExecutor() {
        return new ApmExecutor("WebViewExecutor", PoolProvider.getInstance().getOrderedExecutor());
    }

    public static WebVitalsTracker createWebViewVital() {
        return new WebVitalsTracker();
    }

    private static UrlSanitizer createWebViewVitalsUtil() {
        return new UrlSanitizerImpl();
    }

    /**
     * One ExceptionHandler and one logger are created and shared by the SessionCache and the
     * session handler, so both report through the same penalty.
     */
    public static synchronized SessionHandler getSessionHandler() {
        if (sessionHandler == null) {
            ExceptionHandler ex = createExceptionHandler();
            InternalLogger logger = getInternalLogger();
            sessionHandler = new SessionHandlerImpl(getConfigurationProvider(),
                    getSessionConfiguration(),
                    new SessionCache(
                            ex,
                            logger
                    ),
                    ex,
                    logger
            );
        }
        return sessionHandler;
    }

    @Nullable
    public static synchronized DatabaseManager getDatabaseManager() {
        WeakReference<DatabaseManager> databaseManagerRef = ServiceLocator.databaseManagerRef;
        if (databaseManagerRef != null && databaseManagerRef.get() != null) {
            return ServiceLocator.databaseManagerRef.get();
        }

        Context context = getApplicationContext();
        if (context == null) {
            return null;
        }

        try {
            // Any exception from getInstance is logged with its message and turned into a null
            // return, leaving the previous weak reference in place.
            WeakReference<DatabaseManager> manager = new WeakReference<>(DatabaseManager.getInstance());
            ServiceLocator.databaseManagerRef = manager;
            return manager.get();
        } catch (Exception e) {
            getInternalLogger().logError("Error while getting database manager: " + e.getMessage());
            return null;
        }
    }

    public static DebugUtils getDebugUtils() {
        return new DebugUtilsImpl(getApplicationContext());
    }

    /**
     * The handler is created once and kept until clearCaches resets it.
     */
    public static synchronized AppLaunchHandler getAppLaunchHandler() {
        if (appLaunchHandler == null)
            appLaunchHandler = new DefaultAppLaunchHandler();
        return appLaunchHandler;
    }

    /**
     * The app launch cache follows the same lifecycle as the handler above, including the reset in
     * clearCaches.
     */
    public static synchronized AppLaunchCache getAppLaunchCache() {
        if (cacheAppLaunchHandler == null)
            cacheAppLaunchHandler = new AppLaunchCacheImpl();
        return cacheAppLaunchHandler;
    }

    public static AppLaunchMapper createAppLaunchMapper() {
        return new AppLaunchMapperImpl();
    }

    /**
     * The handler is held weakly. If the previous one was collected, a new NetworkingHandlerImpl
     * replaces it.
     */
    public static synchronized NetworkingHandler getNetworkingHandler() {
        Reference<NetworkingHandler> weakReference = networkingHandlerRef;
        if (weakReference != null && weakReference.get() != null) {
            return networkingHandlerRef.get();
        }

        NetworkingHandler handler = new NetworkingHandlerImpl();
        networkingHandlerRef = new WeakReference<>(handler);
        return handler;
    }

    public static NetworkingNetworkLogMapper getNetworkingNetworkLogMapper() {
        return new NetworkingNetworkLogMapperImpl();
    }

    /**
     * Created once with the manual sanitizer listener provider from
     * NetworkInterceptionExternalServiceLocator and then kept strongly.
     */
    public static synchronized NetworkLogRepository getNetworkSanitizerRepository() {
        NetworkLogRepository sanitizerRepository = networkSanitizerRepository;
        if (sanitizerRepository == null) {
            sanitizerRepository = new NetworkLogRepositoryImpl(
                    NetworkInterceptionExternalServiceLocator.getManualSanitizerListenerProvider()
            );
            networkSanitizerRepository = sanitizerRepository;
        }
        return sanitizerRepository;
    }

    public static synchronized AttributesHandler getAttributesHandler() {
        if (attributesHandler == null) {
            attributesHandler = new NetworkTraceListenerRegistryImpl();
        }
        return attributesHandler;
    }

    /**
     * The trace cache handler and the log cache handler each receive their own new
     * NetworkLogStore, so this bridge joins two separate stores.
     */
    public static NetworkLogCacheManager createNetworkLogCacheHandlerBridge() {
        return new NetworkLogCacheManagerImpl(
                getNetworkLogCacheHandler(),
                createNetworkLogHandler(),
                getConfigurationProvider(),
                getSessionCache()
        );
    }

    public static NetworkTraceCacheHandler getNetworkLogCacheHandler() {
        return new NetworkTraceCacheHandlerImpl(new NetworkLogStore());
    }

    public static NetworkLogHandler getNetworkLogHandler() {
        return new NetworkLogHandlerImpl();
    }

    /**
     * Every runnable is posted under the one fixed key "network_log_thread_executor", so all
     * network-log work goes to the same ordered IO task queue in PoolProvider.
     */
    public static void postNetworkLog(Runnable runnable) {
        PoolProvider.postOrderedIOTask("network_log_thread_executor", runnable);
    }

    /**
     * Builds a new chain factory on each call from the request-filter factory and the user-defined
     * sanitizer factory. The order argument is passed on to createSanitizer as given.
     */
    public static Sanitizer<APMNetworkLog> getSanitizer(int order) {
        return new SanitizerChainFactory(
                createNetworkSanitizerFilter(),
                createNetworkSanitizer()
        ).createSanitizer(order);
    }

    private static InstabugRequestSanitizerFactory createNetworkSanitizerFilter() {
        return new InstabugRequestSanitizerFactory(getNetworkInterceptionConfiguration(), IBGDomainProvider.INSTANCE);
    }

    private static UserDefinedSanitizerFactory createNetworkSanitizer() {
        return new UserDefinedSanitizerFactory(
                createNetworkMapper(),
                getConfigurationProvider(),
                getNetworkSanitizerRepository(),
                getInternalLogger()

        );
    }

    /**
     * The mapper is held weakly. Its sub-mappers come from a supplier, so SessionMapperImpl
     * fetches them when it needs them.
     */
    public static synchronized SessionMapper getSessionsMapper() {
        Reference<SessionMapper> weakReference = sessionsMappingRef;
        if (weakReference != null && weakReference.get() != null) {
            return sessionsMappingRef.get();
        }

        SessionMapper mapper = new SessionMapperImpl(createSessionMappersSupplier());
        sessionsMappingRef = new WeakReference<>(mapper);
        return mapper;
    }

    public static LimitConstraintApplier getLimitConstraintApplier() {
        return CoreServiceLocator.getLimitConstraintApplier();
    }

    public static DeviceStateProvider2 getDeviceStateProvider() {
        return new DeviceStateProviderImpl();
    }

    /**
     * A collected or never-created cache is replaced by a new SessionMetaDataCacheHandlerImpl.
     * Many other getters depend on this cache and get whichever instance is alive at the time.
     */
    public static synchronized SessionMetaDataCacheHandler getSessionCache() {
        Reference<SessionMetaDataCacheHandler> ref = sessionCacheRef;
        SessionMetaDataCacheHandler cache = ref == null ? null : ref.get();
        if (cache == null) {
            cache = new SessionMetaDataCacheHandlerImpl();
            sessionCacheRef = new WeakReference<>(cache);
        }

        return cache;
    }

    private static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        return DeviceStateProvider.getDisplayMetrics(context);
    }

    @Nullable
    public static DependencyProvider getDisplayMetricsSupplier() {
        Context context = getApplicationContext();
        if (context == null) {
            return null;
        }
        return () -> getDisplayMetrics(context);
    }

    @Nullable
    public static Context getApplicationContext() {
        synchronized (ServiceLocator.class) {
            if (appContext == null) {
                if (Belmetor.isBuilt()) {
                    return Belmetor.getApplicationContext();
                } else {
                    return null;
                }
            } else {
                return appContext;
            }
        }
    }

    /**
     * Created on first call and then kept. The field is written back on every call, which leaves
     * an existing instance unchanged.
     */
    public static synchronized SessionListenerRegistry getSessionStateHandler() {
        SessionListenerRegistry eventProvider = sessionState;
        if (eventProvider == null) {
            eventProvider = new SessionListenerRegistryImpl();
        }
        sessionState = eventProvider;
        return sessionState;
    }

    /**
     * Returns whatever getCustomUiTraceHandlerImpl produced, which may be null without an
     * application context, even though the return type has no nullable annotation.
     */
    public static synchronized CustomUiTraceManager getCustomUiTraceHandler() {
        return getCustomUiTraceHandlerImpl();
    }

    @Nullable
    private static CustomUiTraceHandler getCustomUiTraceHandlerImpl() {
        if (customUiTraceHandler == null) {
            PowerSaveModeBroadcast manager = getPowerManager();
            BatteryLevelChangeBroadcast monitor = getPowerStateMonitor();
            if (manager == null || monitor == null) {
                return null;
            }

            customUiTraceHandler = new CustomUiTraceHandler(
                    manager,
                    monitor,
                    getDeviceStateProvider(),
                    getConfigurationProvider(),
                    getInternalLogger(),
                    ScreenRenderingRepositoryProvider.INSTANCE.getRepository(),
                    ScreenRenderingServiceLocator.getSessionCache()
            );
        }
        return customUiTraceHandler;
    }

    /**
     * Hands out the same CustomUiTraceHandler instance as getCustomUiTraceHandler, seen here as
     * activity callbacks, so both views share one object's state.
     */
    public static synchronized UiTraceActivityCallback getActivityCallbacks() {
        return getCustomUiTraceHandlerImpl();
    }

    private static BatteryLevelChangeBroadcast powerStateMonitor;

    @Nullable
    public static synchronized BatteryLevelChangeBroadcast getPowerStateMonitor() {
        if (powerStateMonitor == null) {
            Context context = getApplicationContext();
            if (context != null)
                powerStateMonitor = new BatteryLevelChangeBroadcast(context);
        }
        return powerStateMonitor;
    }

    private static PowerSaveModeBroadcast powerManager;

    @Nullable
    public static synchronized PowerSaveModeBroadcast getPowerManager() {
        if (powerManager == null) {
            Context context = getApplicationContext();
            if (context != null)
                powerManager = new PowerSaveModeBroadcast(context);

        }
        return powerManager;
    }

    /**
     * Each call wraps PoolProvider's ordered executor in a new ApmExecutor labelled with the given
     * tag.
     */
    public static Executor createOrderedExecutor(@NonNull String tag) {
        return new ApmExecutor(tag, PoolProvider.getInstance().getOrderedExecutor());
    }

    public static Executor getBackgroundExecutor() {
        return PoolProvider.getInstance().getBackgroundExecutor();
    }

    public static SpanIDProvider getAppLaunchIdProvider() {
        return AppLaunchIDProvider.INSTANCE;
    }

    /**
     * Lazily created and strongly held until clearCaches sets it back to null.
     */
    public static synchronized UiTraceCacheHandler getUiTraceCache() {
        if (uiTraceCache == null) uiTraceCache = new UiTraceCacheHandlerImpl();
        return uiTraceCache;
    }

    /**
     * Creates the handler on first call and writes it back each time. clearCaches resets it.
     */
    public static synchronized UiLoadingCacheHandler getUiTraceCacheHandler() {
        UiLoadingCacheHandler handler = uiTraceCacheHandler;
        if (handler == null) {
            handler = new UiLoadingCacheHandlerImpl();
        }
        uiTraceCacheHandler = handler;
        return uiTraceCacheHandler;
    }

    public static @NonNull
    UiLoadingMapper createUiLoadingMapper() {
        return new UiLoadingMapperImpl();
    }

    // Android Q and above get a dedicated implementation
    public static UiLoadingMetricsFactory createUiLoadingFactory() {
        // SDK_INT is read at run time on each call, so the factory type depends on the device
        // running the code, not on build settings.
        if (Build.VERSION.SDK_INT >= 29) {
            return new UiLoadingMetricsFactoryApi29();
        }
        return new LegacyUiLoadingMetricsFactory();
    }

    public static UiLoadingMetricHandler createUiLoadingHandler() {
        return new UiLoadingMetricHandlerImpl(createUiLoadingFactory(), getInternalLogger());

    }

    /**
     * Weakly held. A rebuilt mapper gets a new UI loading mapper, screen rendering mapper and
     * WebViewTraceMapper.
     */
    public static synchronized UiTraceMapper getUiTraceMapper() {
        Reference<UiTraceMapper> weakReference = uiTraceMappingRef;
        if (weakReference != null && weakReference.get() != null) {
            return uiTraceMappingRef.get();
        }

        UiTraceMapper mapper = new UiTraceMapperImpl(
                createUiLoadingMapper(),
                createScreenRenderingMapper(),
                new WebViewTraceMapper()
        );

        uiTraceMappingRef = new WeakReference<>(mapper);
        return mapper;
    }

    public static synchronized Executor getSyncExecutor() {
        return PoolProvider.getSyncExecutor();
    }

    @Nullable
    private static volatile AppStateDispatcher appStateDispatcher;

    /**
     * Double-checked creation with an early return inside the lock when another thread has already
     * built the dispatcher. The dispatcher runs its work on an ordered executor tagged
     * "app_state_dispatcher_executor".
     */
    public static AppStateDispatcher getAppStateDispatcher() {
        AppStateDispatcher dispatcher = appStateDispatcher;
        if (dispatcher == null) {
            synchronized (ServiceLocator.class) {
                dispatcher = appStateDispatcher;
                if (dispatcher != null) {
                    return dispatcher;
                }
                dispatcher = new AppStateDispatcher(createOrderedExecutor("app_state_dispatcher_executor"));
                appStateDispatcher = dispatcher;
            }
        }
        return dispatcher;
    }

    /**
     * Reads the token from SettingsManager on each call and stores nothing.
     */
    public static String getAppToken2() {
        return SettingsManager.getInstance().getAppToken();
    }

    @Nullable
    private static volatile SessionDataReadinessProvider sessionDataReadiness;

    /**
     * Created once and kept strongly for the life of the process.
     */
    public static SessionDataReadinessProvider getSessionDataReadiness() {
        SessionDataReadinessProvider readiness = sessionDataReadiness;
        if (readiness == null) {
            synchronized (ServiceLocator.class) {
                readiness = sessionDataReadiness;
                if (readiness == null) {
                    readiness = new SessionDataReadinessProvider();
                    sessionDataReadiness = readiness;
                }
            }
        }
        return readiness;
    }


    private static volatile WeakReference<SessionDataReadinessHandler> sessionDataReadinessRef;

    /**
     * Unlike the provider above, the handler is held weakly. After it is collected, a new
     * SessionDataReadinessHandlerImpl replaces it, so no state carries over between instances.
     */
    public static SessionDataReadinessHandler getSessionDataReadinessHandler() {
        SessionDataReadinessHandler handler = (SessionDataReadinessHandler) dereference(sessionDataReadinessRef);

        if (handler == null) {
            synchronized (ServiceLocator.class) {
                handler = (SessionDataReadinessHandler) dereference(sessionDataReadinessRef);
                if (handler == null) {
                    handler = new SessionDataReadinessHandlerImpl();
                    sessionDataReadinessRef = new WeakReference<>(handler);
                }
            }
        }

        return handler;
    }

    /**
     * Each call wraps the current UI trace mapper, which may be a cached or a newly built one, in
     * a new session mapper.
     */
    public static SessionJsonMapper createUiTraceMapper() {
        return new UiTraceSessionMapper(getUiTraceMapper());
    }

    public static FragmentSpanMapper createFragmentSpanMapper() {
        return new FragmentSpanMapperImpl();
    }

    /**
     * This supplier and the three below create new provider objects on each call; none are stored.
     */
    public static DependencyProvider createConfigurationDependencyProvider() {
        return new ConfigurationDependencyProvider();
    }

    public static DependencyProvider createSessionReadinessSupplier() {
        return new V3SessionReadinessProvider();
    }

    public static DependencyProvider createSessionMappersSupplier() {
        return new SessionMappersProvider();
    }

    public static DependencyProvider createSessionProviderSupplier() {
        return new FeatureSessionDataProvider();
    }

    @Nullable
    private static volatile FeatureSessionDataController sessionDataController;

    /**
     * Synchronizes on getServiceLocatorClass(), which returns ServiceLocator.class, so it shares
     * one lock with every other getter here.
     */
    public static FeatureSessionDataController getFeatureSessionDataController() {
        if (sessionDataController == null) {
            synchronized (getServiceLocatorClass()) {
                if (sessionDataController == null) {
                    sessionDataController = new FeatureSessionDataControllerImpl(createSessionProviderSupplier());
                }
            }
        }
        return sessionDataController;
    }

    public static OnSessionCrashedEventBus getSessionCrashedEventBus() {
        return OnSessionCrashedEventBus.getInstance();
    }

    public static Class getServiceLocatorClass() {
        return ServiceLocator.class;
    }

    /**
     * A new logger is created on every call, each bound to the single configuration provider.
     */
    public static InternalLogger getInternalLogger() {
        return new InternalLogger(getConfigurationProvider());
    }

    /**
     * Each call builds a new ExceptionHandler whose penalty logs through a new internal logger.
     */
    public static ExceptionHandler createExceptionHandler() {
        return new ExceptionHandler()
                .withPenalty(
                        new InternalLoggerPenalty(
                                getInternalLogger()
                        )
                );
    }

    /**
     * Returns the same ConfigurationProviderImpl that getConfigurationProvider returns, seen
     * through the session settings interface, so both read one shared state.
     */
    public static SessionSettings getSessionConfiguration() {
        return getConfigurationDataProviderImpl();
    }

    /**
     * Created once from the limit applier and the network interception configuration provider, and
     * kept strongly; clearCaches does not reset it.
     */
    private static synchronized ConfigurationProviderImpl getConfigurationDataProviderImpl() {
        if (configurationProvider == null) {
            configurationProvider = new ConfigurationProviderImpl(
                    getLimitConstraintApplier(),
                    getNetworkInterceptionConfigurationProvider()
            );
        }

        return configurationProvider;
    }

    public static DependencyProvider createSessionConfigSupplier() {
        return new SessionFillersProvider();
    }

    public static ApmConfigurationProvider getConfigurationProvider() {
        return getConfigurationDataProviderImpl();
    }

    /**
     * Whatever the provider returns is passed through, including null; the property-factory
     * getters below check for that.
     */
    public static synchronized SharedPreferences getSharedPreferences() {
        return ApmSharedPreferencesProvider.INSTANCE.invoke();
    }

    /**
     * Returns null when no preferences are available. Otherwise it builds a new
     * SharedPreferencesPropertyFactory each call; the persistent variant below wraps the same
     * preferences in a different factory type.
     */
    @Nullable
    public static PreferencePropertyFactory getPropertyFactory() {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) {
            return null;
        }
        return new SharedPreferencesPropertyFactory(preferences);
    }

    @Nullable
    public static PreferencePropertyFactory getPersistentPropertyFactory() {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) {
            return null;
        }
        return new PersistentPropertyFactory(preferences);
    }

    public static ScreenRenderingMapper createScreenRenderingMapper() {
        return new ScreenRenderingJsonMapper();
    }

    @Nullable
    private static ConfigurationSettings configurationSettings;

    /**
     * Created once. It ties together the configuration provider, the network interception
     * configuration, which may be null, two new suppliers and a configuration logger.
     */
    public static synchronized ConfigurationSettings getConfigurationSettings() {
        if (configurationSettings == null) {
            configurationSettings = new ConfigurationSettingsImpl(
                    getConfigurationProvider(),
                    getNetworkInterceptionConfiguration(),
                    createSessionConfigSupplier(),
                    createConfigurationDependencyProvider(),
                    createConfigurationLogger()
            );
        }

        return configurationSettings;
    }

    @NonNull
    public static ApmConfigurationLogger createConfigurationLogger() {
        return new ApmConfigurationLogger(getInternalLogger());
    }

    /**
     * Configuration builder
     */
    public static ConfigurationBuilder createConfigurationBuilder() {
        return new ConfigurationBuilderImpl();
    }

    public static synchronized SyncManager getSyncManager() {
        if (syncManager == null) {
            syncManager = new SyncManagerImpl();
        }
        return syncManager;
    }

    public static PluginManager getPluginManager() {
        return PluginManager.INSTANCE;
    }

    public static NetworkManager createNetworkManager() {
        return new NetworkManager();
    }

    /**
     * Resets only the thread-executor map, sync manager, app launch handler and cache, UI trace
     * cache, custom UI trace handler and UI loading cache handler. Everything else, such as the
     * configuration provider, session handler, lifecycle objects and weak references, stays as it
     * is.
     */
    public static synchronized void clearCaches() {
        threadExecutors = null;
        syncManager = null;
        appLaunchHandler = null;
        cacheAppLaunchHandler = null;
        uiTraceCache = null;
        customUiTraceHandler = null;
        uiTraceCacheHandler = null;
    }

    public static IBGNetworkInterceptionConfigurationProvider getNetworkInterceptionConfigurationProvider() {
        return NetworkInterceptionExternalServiceLocator.getConfigurationProvider();
    }

    @Nullable
    private static NetworkInterceptionConfiguration networkInterceptionConfiguration;

    /**
     * Returns null while shared preferences are unavailable, without caching that result, so the
     * configuration is built on the first call that finds preferences.
     */
    @Nullable
    public static synchronized NetworkInterceptionConfiguration getNetworkInterceptionConfiguration() {
        if (networkInterceptionConfiguration == null) {
            ApmConfigurationProvider apmProvider = getConfigurationProvider();
            PreferencePropertyFactory propertyFactory = getPropertyFactory();

            if (propertyFactory == null || apmProvider == null) {
                return null;
            }

            networkInterceptionConfiguration = new NetworkInterceptionConfigImpl(
                    apmProvider,
                    propertyFactory,
                    new CpPlatformProviderImpl()
            );

        }

        return networkInterceptionConfiguration;
    }

    /**
     * Despite the lock, each call returns a new collector. getLifecycleCallbacks uses it only when
     * it first builds the callbacks.
     */
    @NonNull
    public static synchronized AppLaunchMetricsProvider createLifecycleStateProvider() {
        return new AppLaunchMetricsCollector();
    }

    /**
     * Created once and kept strongly; clearCaches leaves it in place.
     */
    public static synchronized LifecycleRegistry getLifecycleRegistry() {
        if (lifecycleRegistry == null) {
            lifecycleRegistry = new LifecycleRegistry();
        }
        return lifecycleRegistry;
    }

    /**
     * Returns the current callbacks without creating them, so it is null until
     * getLifecycleCallbacks has run at least once.
     */
    public static synchronized LifecycleCallbacks peekLifecycleCallbacks() {
        return lifecycleCallbacks;
    }
}
