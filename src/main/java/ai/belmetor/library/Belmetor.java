package ai.belmetor.library;

import ai.belmetor.apm.APMPlugin;

import ai.belmetor.library.core.eventbus.InstabugStateEventBus;
import ai.belmetor.chat.ChatEventHandler;
import ai.belmetor.library.core.eventbus.SessionStateEventBus;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.diagnostics.DiagnosticsSessionHandler;
import ai.belmetor.bug.BugPlugin;
import ai.belmetor.bug.ProactiveReportingConfigs;
import ai.belmetor.bug.invocation.InvocationManager;
import ai.belmetor.bug.proactivereporting.configs.ProactiveReportingConfigStore;
import ai.belmetor.commons.di.CommonsLocator;
import ai.belmetor.crash.CrashPlugin;
import ai.belmetor.crash.OnCrashSentCallback;
import ai.belmetor.crash.di.CrashLocator;
import ai.belmetor.crash.models.BelmetorNonFatalException;
import ai.belmetor.crash.nonFatals.NonFatalReporter;
import ai.belmetor.featuresrequest.FeaturesRequestPlugin;
import ai.belmetor.survey.SurveyPlugin;
import ai.belmetor.library.core.CorePlugin;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.plugin.PluginRegistry;
import ai.belmetor.library.coreSDKChecks.CoreSdkChecks;
import ai.belmetor.library.encryption.EncryptionHelper;
import ai.belmetor.library.featuresflags.di.FeaturesFlagServiceLocator;
import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag;
import ai.belmetor.library.firstseen.FirstSeenManager;
import ai.belmetor.library.invocation.BelmetorInvocationEvent;
import ai.belmetor.library.frustratingexperience.FrustratingExperienceEvent;
import ai.belmetor.library.frustratingexperience.FrustratingExperienceEventBus;
import ai.belmetor.library.internal.orchestrator.PushTokenUploadAction;
import ai.belmetor.library.datahub.HubController;
import ai.belmetor.library.internal.resolver.ConfigResolver;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.logging.disklogs.DiskLogsManager;
import ai.belmetor.library.model.LoggingConfig;
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsCallback;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.service.UuidMigrator;
import ai.belmetor.library.networkv2.service.synclogs.SyncLogsUploader;
import ai.belmetor.library.networkv2.service.userattributes.UserAttributesSynchronizer;
import ai.belmetor.library.rx.UndeliverableRxErrorHandler;
import ai.belmetor.library.sessionV3.manager.SessionLifecycleManager;
import ai.belmetor.library.sessionV3.manager.SessionV3Manager;
import ai.belmetor.library.sessionV3.providers.SessionDataProviderImpl;
import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbManager;
import ai.belmetor.library.internal.storage.cache.dbv2.IBGDbOpenHelper;
import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributesDbHelper;
import ai.belmetor.library.settings.FeaturesFetcher;
import ai.belmetor.library.settings.SdkSettings;
import ai.belmetor.library.settings.ManifestConfig;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.settings.SettingsPreferences;
import ai.belmetor.library.tokenmapping.TokenMappingServiceLocator;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.filters.Filters;
import ai.belmetor.library.util.filters.UserAttributeFilters;
import ai.belmetor.library.util.overairversion.OverAirVersionHandlerFactory;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point: the host app builds it once from its Application with its app token; the
 * rest of the SDK reads the global state from here.
 */
public class Belmetor {

    private static final String SDK_VERSION = "19.8.0";

    private static volatile Context applicationContext;
    private static volatile boolean built;

    private Belmetor() {
    }

    /**
     * The host's Application once the SDK is built, null before.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static boolean isBuilt() {
        return built;
    }

    /**
     * Whether the SDK is built and running.
     */
    public static boolean isEnabled() {
        return built && BelmetorStateProvider.getInstance().getState() == BelmetorState.ENABLED;
    }

    public static BelmetorColorTheme getTheme() {
        return SdkSettings.getInstance().getColorTheme();
    }

    public static Locale getLocale(Context context) {
        return SdkSettings.getInstance().getLocale(context);
    }

    /**
     * Adds a file to the next reports; the SDK keeps the last three.
     */
    public static void addFileAttachment(Uri fileUri, String fileNameWithExtension) {
        SdkSettings.getInstance().addAttachment(fileUri, fileNameWithExtension);
    }

    /**
     * What the user does to invoke the SDK (shake unless set); the running invokers are replaced by
     * those of the new events.
     */
    public static void setInvocationEvents(BelmetorInvocationEvent... events) {
        SdkSettings.getInstance().setInvocationEvents(events);
        InvocationManager.getInstance().restartInvokers();
    }

    /**
     * Adds a consent to the report forms, in place of an earlier one with its key or action type.
     * The action of a consent the user leaves unchecked ("drop_logs", "drop_auto_captured_media")
     * applies to the report sent.
     */
    public static void addUserConsent(@Nullable String key, @Nullable String description, boolean mandatory,
                                      boolean checked, @Nullable String actionType) {
        ai.belmetor.bug.di.ServiceLocator.getConsentManager().add(key, description, mandatory, checked, actionType);
    }

    /**
     * Turns the automatic screen recording of bug reports on or off. Once on, bug reporting puts a
     * record button on the current screen.
     */
    public static void setAutoScreenRecordingEnabled(boolean enabled) {
        SettingsManager.getInstance().setAutoScreenRecordingEnabled(enabled);
        BugPlugin bugPlugin = PluginRegistry.getXPlugin(BugPlugin.class);
        if (enabled && bugPlugin != null) {
            bugPlugin.prepareAutoScreenRecording();
        }
    }

    /**
     * The host's proactive reporting settings (kept in memory, so set on each launch): whether the
     * "frustrating experience" dialog may show once the backend offers it, and its gaps in seconds.
     */
    public static void setProactiveReportingConfigurations(ProactiveReportingConfigs configs) {
        ProactiveReportingConfigStore store = ProactiveReportingConfigStore.INSTANCE;
        store.setEnabledLocally(configs.isEnabled());
        store.setLocalDetectionGap(configs.getDetectionGap());
        store.setLocalModalsGap(configs.getModalsGap());
        FrustratingExperienceEventBus.INSTANCE.post(new FrustratingExperienceEvent.ConfigUpdated());
    }

    /**
     * Reports a handled exception as a non-fatal, unless one of the account's ignore rules matches it.
     */
    public static void reportNonFatal(BelmetorNonFatalException exception) {
        NonFatalReporter.report(exception);
    }

    /**
     * Tells the callback about each crash report the SDK sent; null stops telling.
     */
    public static void setOnCrashSentCallback(@Nullable OnCrashSentCallback callback) {
        CommonsLocator.setUserCrashMetadataCallback(callback);
        CrashLocator.getConfigurations().setCrashSentCallbackEnabled(callback != null);
    }

    /**
     * Keeps the device's push notification token; a new one is sent to the backend.
     */
    public static void setPushNotificationToken(String token) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        if (preferences == null || token == null || token.trim().isEmpty()
                || token.equals(preferences.getPushNotificationToken())) {
            return;
        }
        preferences.setPushNotificationToken(token);
        PoolProvider.postIOTask(() -> new PushTokenUploadAction().run());
    }

    /**
     * The user's name, email and id for the next sessions and reports; an id or email that is not
     * valid is left out.
     */
    public static void identifyUser(@Nullable String name, @Nullable String email, @Nullable String id) {
        InstabugCore.setEnteredUsername(name);
        InstabugCore.setEnteredEmail(CoreServiceLocator.INSTANCE.getEmailValidator().isValid(email) ? email.trim() : null);
        if (CoreServiceLocator.INSTANCE.getUserIdValidator().isValid(id)) {
            String oldUuid = SessionDataProviderImpl.INSTANCE.getUserUuid();
            SessionDataProviderImpl.INSTANCE.setUserUuid(id.trim());
            // The server moves what it keeps under the anonymous UUID to the identified one.
            if (!oldUuid.isEmpty() && !oldUuid.equals(id.trim())) {
                UuidMigrator.getInstance().migrateUuid(oldUuid, id.trim(), new Request.Callbacks<String, Throwable>() {
                    @Override
                    public void onSucceeded(String response) {
                    }

                    @Override
                    public void onFailed(Throwable error) {
                    }
                });
            }
        }
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.User.LoggedIn.INSTANCE);
    }

    /**
     * Forgets the identified user: the next sessions and reports are anonymous again.
     */
    public static void logoutUser() {
        InstabugCore.setEnteredUsername(null);
        InstabugCore.setEnteredEmail(null);
        SessionDataProviderImpl.INSTANCE.setUserUuid("");
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.User.LoggedOut.INSTANCE);
    }

    /**
     * Keeps a user attribute for the next sessions and reports, unless its key or value is longer
     * than the attributes' characters limit or its key is one the app may not change.
     */
    public static void setUserAttribute(String key, String value) {
        Filters.applyOn(new Pair<>(key, value)).apply(UserAttributeFilters.pairTypeFilter())
                .thenDo(UserAttributeFilters.insertAttribute());
    }

    /**
     * The user attribute kept under the key, null when there is none.
     */
    @Nullable
    public static String getUserAttribute(String key) {
        return Filters.applyOn(key).apply(UserAttributeFilters.stringTypeFilter())
                .thenDoReturn(UserAttributeFilters.retrieveAttribute());
    }

    public static void removeUserAttribute(String key) {
        Filters.applyOn(key).apply(UserAttributeFilters.stringTypeFilter())
                .thenDo(UserAttributeFilters.deleteAttribute());
    }

    /**
     * Removes every user attribute the app set.
     */
    public static void clearAllUserAttributes() {
        HashMap<String, String> attributes = new HashMap<>();
        try {
            JSONObject stored = new JSONObject(UserAttributesDbHelper.getSDKUserAttributes());
            for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attributes.put(key, stored.getString(key));
            }
        } catch (JSONException e) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Couldn't read user attributes", e);
        }
        Filters.applyOn(attributes).apply(UserAttributeFilters.mapTypeFilter())
                .thenDo(UserAttributeFilters.deleteAllAttributes());
    }

    /**
     * Adds feature flags (a flag's value, its variant, may be null) to the next sessions, within
     * the backend's mode and limits.
     */
    public static void addFeatureFlags(BelmetorFeatureFlag... featureFlags) {
        FeaturesFlagServiceLocator.getFeatureFlagsManager().addFlags(featureFlags);
    }

    /**
     * Removes the feature flags under the keys.
     */
    public static void removeFeatureFlags(String... keys) {
        // The manager's addFlagKeys deletes the flags under the keys.
        FeaturesFlagServiceLocator.getFeatureFlagsManager().addFlagKeys(keys);
    }

    public static void removeAllFeatureFlags() {
        FeaturesFlagServiceLocator.getFeatureFlagsManager().clearAll();
    }

    /**
     * The SDK's plugins, in the order the lifecycle reaches them: each feature adds its own line.
     */
    private static void registerPlugins() {
        PluginRegistry.registerPlugin(new CorePlugin());
        PluginRegistry.registerPlugin(new CrashPlugin());
        PluginRegistry.registerPlugin(new BugPlugin());
        PluginRegistry.registerPlugin(new FeaturesRequestPlugin());
        PluginRegistry.registerPlugin(new SurveyPlugin());
        PluginRegistry.registerPlugin(new APMPlugin());
    }

    /**
     * Disk logs are on at level 1 until a configuration says otherwise; the SDK's log lines go to
     * them, and a new SDK version clears them.
     */
    private static void startDiskLogs() {
        LoggingConfig loggingConfig = new LoggingConfig(1, false);
        ConfigResolver.getInstance().setLoggingConfig(loggingConfig);
        DiskLogsManager diskLogsManager = new DiskLogsManager();
        diskLogsManager.applyConfig(loggingConfig);
        IBGCoreEventSubscriber.subscribe(diskLogsManager::onSdkVersionChanged);
        BelmetorSDKLogger.setDiskLogsManager(diskLogsManager);
    }

    /**
     * Tags the app version the SDK reports with an over-the-air update's version: Expo's for
     * {@link OverAirVersionHandlerFactory#EXPO}, code push's for any other type. A null or blank
     * version clears it.
     */
    public static void setOverAirVersion(String version, int type) {
        CoreServiceLocator.getOnAirVersionHandler().dispatchUpdate(version, type, built);
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.OverAirVersionChanged.INSTANCE);
    }

    /**
     * The host's callback for a day on which at least 70% of the SDK's requests failed; it is
     * told once, on a later day.
     */
    public static void setNetworkDiagnosticsCallback(NetworkDiagnosticsCallback callback) {
        // Queued behind the start's loading of the counted days.
        PoolProvider.getInstance().getOrderedExecutor().execute("NetworkDiagnostics",
                () -> CoreServiceLocator.getNetworkDiagnosticsManager().reportDiagnostics(callback));
    }

    public static class Builder {
        private final Application application;
        private final String applicationToken;

        public Builder(Application application, String applicationToken) {
            this.application = application;
            this.applicationToken = applicationToken;
        }

        /**
         * Starts the SDK. A second build is ignored.
         */
        public void build() {
            // Follows this application's activities even when the SDK is already built.
            BelmetorInternalTrackingDelegate.init(application);
            // The v3 sessions follow this application's activities too.
            application.unregisterActivityLifecycleCallbacks(SessionLifecycleManager.INSTANCE);
            application.registerActivityLifecycleCallbacks(SessionLifecycleManager.INSTANCE);
            application.unregisterComponentCallbacks(SessionLifecycleManager.INSTANCE);
            application.registerComponentCallbacks(SessionLifecycleManager.INSTANCE);
            // Each network the device gets (the current one first) activates the features' network work, once the
            // build on the main thread is done.
            ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
            if (connectivity != null) {
                connectivity.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        PoolProvider.postMainThreadTask(() -> IBGCoreEventPublisher.post(IBGSdkCoreEvent.NetworkActivated.INSTANCE));
                    }
                });
            }
            // APM times this application's activities too, once its plugin joined an earlier one's.
            Object apmCallbacks = ai.belmetor.apm.di.ServiceLocator.peekLifecycleCallbacks();
            if (apmCallbacks instanceof Application.ActivityLifecycleCallbacks) {
                application.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) apmCallbacks);
                application.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) apmCallbacks);
            }
            synchronized (Belmetor.class) {
                if (built) {
                    BelmetorSDKLogger.w("BELMETOR-Core", "Belmetor is already built");
                    return;
                }
                applicationContext = application;
                built = true;
            }
            BelmetorSDKLogger.d("BELMETOR-Core", "Building Belmetor");
            // The token given here wins; the manifest's is used when none is given.
            ManifestConfig manifestConfig = ManifestConfig.getOrCreate(application);
            SettingsManager.init(application);
            startDiskLogs();
            // The SDK's database, reached through both of its managers.
            IBGDbOpenHelper databaseHelper = new IBGDbOpenHelper(application);
            IBGDbManager.init(databaseHelper);
            DatabaseManager.init(databaseHelper);
            SettingsManager settings = SettingsManager.getInstance();
            settings.setAppToken(applicationToken != null && !applicationToken.trim().isEmpty()
                    ? applicationToken : manifestConfig.getAppToken());
            settings.setCurrentPlatform(manifestConfig.mapPlatform(settings.getCurrentPlatform()));
            // Rx errors no subscriber can take are the SDK's non-fatals, unless the host handles them.
            if (RxJavaPlugins.getErrorHandler() == null) RxJavaPlugins.setErrorHandler(new UndeliverableRxErrorHandler());
            // The request counts of the last active day are loaded (and a new day begun).
            CoreServiceLocator.getNetworkDiagnosticsManager().init();
            registerPlugins();
            PluginRegistry.initPlugins(application);
            SessionStateEventBus.getInstance().subscribe(DiagnosticsSessionHandler::onSessionState);
            // While a session runs, the screen going off ends it. Each start syncs the user's
            // attributes and uploads the SDK's disk logs.
            SessionStateEventBus.getInstance().subscribe(state -> {
                if (state == ai.belmetor.library.model.session.SessionState.START) {
                    CoreServiceLocator.getScreenOffHandler().postScreenOffCheck();
                    UserAttributesSynchronizer.sync();
                    PoolProvider.postIOTask(() -> SyncLogsUploader.uploadDiskLogs(application));
                }
            });
            IBGCoreEventSubscriber.subscribe(event -> ChatEventHandler.handleEvent(application, event));
            BelmetorStateProvider.getInstance().setState(BelmetorState.ENABLED);
            SettingsPreferences.getInstance().setLastSdkStateEnabled(true);
            InstabugStateEventBus.getInstance().post(BelmetorState.ENABLED);
            PluginRegistry.startPlugins(application);
            // The plugins wake when a session starts, as the app comes to the foreground, and sleep when it finishes.
            IBGCoreEventSubscriber.subscribe(event -> {
                if (event instanceof IBGSdkCoreEvent.V3Session.V3SessionStarted) {
                    PluginRegistry.wakePlugins();
                } else if (event == IBGSdkCoreEvent.V3Session.V3SessionFinished.INSTANCE) {
                    PluginRegistry.sleepPlugins();
                }
            });
            new CoreSdkChecks(settings).checkSdk(Build.VERSION.SDK_INT, SDK_VERSION);
            FirstSeenManager.getInstance().fetchFirstSeen(false);
            CoreServiceLocator.getDevicePerformanceClassConfig().checkDevicePerformance();
            EncryptionHelper.upgradeEncryption();
            PoolProvider.postIOTask(() -> new PushTokenUploadAction().run());
            // Sessions a previous launch left running are finished and synced.
            PoolProvider.postIOTask(SessionV3Manager.INSTANCE::init);
            IBGCoreEventSubscriber.subscribe(ai.belmetor.library.sessioncontroller.SessionLifecycleManager::onCoreEvent);
            // The data hub keeps this launch's logs for the reports.
            HubController dataHub = CoreServiceLocator.getDataHubController();
            dataHub.initialize(AppLaunchIDProvider.INSTANCE.getSpanId());
            IBGCoreEventSubscriber.subscribe(dataHub::onEvent);
            TokenMappingServiceLocator.getTokenMappingSync().start();
            new FeaturesFetcher().start();
        }
    }
}
