/*
 * Exposes the APM public entry points as one facade that checks configuration gates and hands work
 * to feature managers looked up from service locators on each call. Setters ask
 * ApmConfigurationProvider whether the SDK is enabled and whether the account allows the feature,
 * log an error when a gate fails, and otherwise store the flag and ask dependent managers to
 * resync. Custom UI trace start and end run as main-thread tasks. App launch and network log work
 * run on named thread executors. Screen rendering, screen loading and UI trace reports go through
 * one ordered IO queue key, so they keep their posting order. The logger is the only instance
 * state.
 */
package ai.belmetor.apm;

import ai.belmetor.apm.appflow.di.AppFlowDependencies;
import ai.belmetor.apm.appflow.manager.AppFlowManager;
import ai.belmetor.apm.attributes.listeners.OnNetworkTraceListener;
import ai.belmetor.apm.compose.compose_spans.ComposeSpansHolder;
import ai.belmetor.apm.compose.compose_spans.ComposeSpansManager;
import ai.belmetor.apm.configuration.ApmConfigurationProvider;
import ai.belmetor.apm.configuration.SessionSettings;
import ai.belmetor.apm.configuration.cp.FeatureAvailabilityCallback;
import ai.belmetor.apm.configuration.cp.FeatureAvailabilityChecker;
import ai.belmetor.apm.configuration.cp.RefreshRateCallback;
import ai.belmetor.apm.configuration.cp.ToleranceValueCallback;
import ai.belmetor.apm.customspans.di.CustomSpansServiceLocator;
import ai.belmetor.apm.customspans.manager.CustomSpanReporter;
import ai.belmetor.apm.di.ServiceLocator;
import ai.belmetor.apm.eventbus.ApmEventBus;
import ai.belmetor.apm.fragment.FragmentCapturing;
import ai.belmetor.apm.handler.applaunch.AppLaunchHandler;
import ai.belmetor.apm.handler.fragment.FragmentSpansHandler;
import ai.belmetor.apm.handler.networklog.NetworkLogHandler;
import ai.belmetor.apm.handler.uitrace.customuitraces.CustomUiTraceManager;
import ai.belmetor.apm.lifecycle.LifecycleCallbacks;
import ai.belmetor.apm.logger.internal.InternalLogger;
import ai.belmetor.apm.model.EventTimeMetricCapture;
import ai.belmetor.apm.model.TimedValue;
import ai.belmetor.apm.sanitization.AsyncSanitizer;
import ai.belmetor.apm.screenloading.di.ScreenLoadingServiceLocator;
import ai.belmetor.apm.screenloading.manager.ScreenLoadingFeature;
import ai.belmetor.apm.screenrendering.di.ScreenRenderingServiceLocator;
import ai.belmetor.apm.screenrendering.manager.ScreenRenderingFeature;
import ai.belmetor.apm.screenrendering.models.cp.BelmetorScreenRenderingData;
import ai.belmetor.apm.uitrace.di.UiTraceServiceLocator;
import ai.belmetor.apm.uitrace.manager.UiTraceFeature;
import ai.belmetor.apm.webview.webview_trace.manager.WebViewTraceController;
import ai.belmetor.library.BuildFieldsProvider;
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener;
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.threading.PoolProvider;

import android.app.Activity;
import android.os.Looper;
import android.view.Window;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ApmFacade {

    /**
     * Receives every user-facing error, warning and info message; the static helpers below cannot
     * reach it, so they stay silent when a manager is missing.
     */
    private final InternalLogger logger;

    public ApmFacade(InternalLogger logger) {
        this.logger = logger;
    }

    /**
     * Disabling is always accepted, while enabling needs the account-level APM feature. The new
     * flag is posted on ApmEventBus so subscribers react to it. On disable, startFeatures runs
     * while the locator still holds its cached handlers, and only then are the caches cleared.
     */
    public void setApmEnabled(boolean enabled) {
        ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();

        // Example: enabled=false passes no matter what availability says; enabled=true with the
        // feature unavailable falls to the error branch, and nothing is stored or posted.
        if (configurationProvider.isApmFeatureAvailable() || !enabled) {
            configurationProvider.setApmEnabled(enabled);
            ApmEventBus.INSTANCE.post(enabled);

            if (!enabled) {
                startFeatures();
                ServiceLocator.clearCaches();
            }
        } else {
            logger.logError("APM wasn't enabled as it seems to be disabled for your Belmetor company account. Please, contact support to switch it on for you.");
        }
    }

    /**
     * The "cold", "warm" and "hot" strings passed by these three wrappers are the only keys the
     * private launch helpers match.
     */
    public void setColdAppLaunchEnabled(boolean enabled) {
        setAppLaunchEnabled("cold", enabled);
    }

    public void setWarmAppLaunchEnabled(boolean enabled) {
        setAppLaunchEnabled("warm", enabled);
    }

    public void setHotAppLaunchEnabled(boolean enabled) {
        setAppLaunchEnabled("hot", enabled);
    }

    /**
     * Needs both the SDK switch and account availability. peekLifecycleCallbacks may yield null,
     * and then nothing is ended and nothing is logged.
     */
    public void endAppLaunch() {
        ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();
        if (configurationProvider.isApmSdkEnabled()) {
            if (configurationProvider.isApmFeatureAvailable()) {
                LifecycleCallbacks lifecycleCallbacks = ServiceLocator.peekLifecycleCallbacks();
                if (lifecycleCallbacks != null) {
                    lifecycleCallbacks.endAppLaunch();
                }
            } else {
                logger.logError("endAppLaunch() wasn't called as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.");
            }

        } else {
            logger.logError("endAppLaunch() wasn't called. Please make sure to enable APM first by following the instructions at this link: https://docs.belmetor.ai/reference#enable-or-disable-apm");
        }
    }

    /**
     * The API level is checked before any configuration is read. The three manager resyncs at the
     * end run after every branch that gets past this check, including the error branches, so the
     * managers re-read whatever flags are now stored.
     */
    public void setAutoUiTraceEnabled(boolean enabled) {
        if (BuildFieldsProvider.INSTANCE.provideBuildVersion() < 16) {
            logger.logError("Could not enable Auto UI Trace. Feature is supported on API level 16 and up only.");
            return;
        }

        ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();
        // When enabling, APM must be on and the feature must be available. Disabling skips both
        // conditions and always stores false.
        if (!configurationProvider.isApmEnabled() && enabled) {
            logger.logError("Auto UI Trace wasn't enabled. Please make sure to enable APM first by following the instructions at this link: https://docs.belmetor.ai/reference#enable-or-disable-apm");
        } else if (configurationProvider.isAutoUiTraceFeatureAvailable() || !enabled) {
            configurationProvider.setAutoUiTraceEnabled(enabled);
        } else {
            logger.logError("Auto UI Trace wasn't enabled as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.");
        }

        stopUiTraceManager();
        stopScreenLoadingManager();
        stopScreenRenderingManager();
    }

    /**
     * Enabling passes three gates in order: APM enabled, screen loading feature available, and
     * Auto UI Trace already enabled. Example: APM on and feature available but Auto UI Trace off
     * gives the last error, and nothing is stored.
     */
    public void setScreenLoadingEnabled(boolean enabled) {
        if (BuildFieldsProvider.INSTANCE.provideBuildVersion() < 16) {
            logger.logError("Could not enable UI loading. Feature is supported on API level 16 and up only.");
            return;
        }

        ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();
        // This is the only setter here that guards against a null provider. It returns before the
        // manager resyncs, so they are not triggered either.
        if (configurationProvider == null) {
            logger.logError("Could not enable UI loading. apm configuration provider is null");
            return;
        }
        if (!configurationProvider.isApmEnabled() && enabled) {
            logger.logError("Screen Loading wasn't enabled. Please make sure to enable APM first by following the instructions at this link: https://docs.belmetor.ai/reference#enable-or-disable-apm");
        } else if (!configurationProvider.isScreenLoadingFeatureAvailable() && enabled) {
            logger.logError("Screen Loading wasn't enabled as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.");
        } else if (configurationProvider.isAutoUiTraceEnabled() || !enabled) {
            configurationProvider.setScreenLoadingEnabled(enabled);
        } else {
            logger.logError("Screen Loading wasn\u2019t enabled as Auto UI Traces seems to be disabled. Please make sure to enable Auto UI Traces first by following the instructions at this link: https://docs.belmetor.ai/reference#enable-or-disable-auto-ui-traces");
        }

        stopUiTraceManager();
        stopScreenLoadingManager();
    }

    /**
     * Screen rendering requires API level 24 rather than 16. After any branch, only the UI trace
     * and screen rendering managers are asked to resync.
     */
    public void setScreenRenderingEnabled(boolean enabled) {
        if (BuildFieldsProvider.INSTANCE.provideBuildVersion() < 24) {
            logger.logError("Could not enable screen rendering. Feature is supported on API level 24 and up only.");
            return;
        }

        ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();
        if (!configurationProvider.isApmEnabled() && enabled) {
            logger.logError("Screen Rendering wasn't enabled. Please make sure to enable APM first by following the instructions at this link: https://docs.belmetor.ai/reference#enable-or-disable-apm");
        } else if (configurationProvider.isScreenRenderingFeatureAvailable() || !enabled) {
            configurationProvider.setScreenRenderingEnabled(enabled);
        } else {
            logger.logError("Screen Rendering wasn't enabled as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.");
        }

        stopUiTraceManager();
        stopScreenRenderingManager();
    }

    public void setFragmentSpansEnabled(boolean enabled) {
        ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();

        // Precedence makes this (APM available AND fragment spans available) OR disabling, so a
        // disable request skips every account check.
        if (configurationProvider.isApmFeatureAvailable() && configurationProvider.isFragmentSpansFeatureAvailable() || !enabled) {

            // This check uses the SDK switch (isApmSdkEnabled), not isApmEnabled. On success the
            // stored flag and the live capturing state change together.
            if (configurationProvider.isApmSdkEnabled() || !enabled) {
                configurationProvider.setFragmentSpansEnabled(enabled);

                applyFragmentSpans(enabled);
            } else {
                logger.logError("setFragmentSpansEnabled wasn't called. Please make sure to enable APM first by following the instructions at this link: https://docs.belmetor.ai/reference#enable-or-disable-apm");
            }
        } else {
            logger.logError("setFragmentSpansEnabled wasn\u2019t called as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.");
        }
    }

    /**
     * No configuration gating here; the call is silently dropped when ComposeSpansHolder has no
     * manager yet.
     */
    public void setComposeSpansEnabled(boolean enabled) {
        ComposeSpansManager spansManager = ComposeSpansHolder.INSTANCE.getManager();
        if (spansManager != null) {
            spansManager.setEnabled(enabled);
        }
    }

    /**
     * Ungated as well; the call is ignored when the locator returns no web view trace controller.
     */
    public void setWebViewTraceEnabled(boolean enabled) {
        WebViewTraceController webViewTraceController = ServiceLocator.getWebViewTraceManager();
        if (webViewTraceController != null) {
            webViewTraceController.setWebViewsEnabled(enabled);
        }
    }

    /**
     * Three gates in order: APM account availability, APM enabled, network feature availability.
     * Both availability failures log the same text, so the log alone does not say which one
     * failed.
     */
    public void addOnNetworkTraceListener(OnNetworkTraceListener listener) {
        ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();
        if (!configurationProvider.isApmFeatureAvailable()) {
            logger.logError("addOnNetworkTraceListener wasn't called as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.");
        } else if (!configurationProvider.isApmEnabled()) {
            logger.logError("addOnNetworkTraceListener wasn't called. Please make sure to enable APM first by following the instructions at this link: https://docs.belmetor.ai/reference#enable-or-disable-apm");
        } else if (!configurationProvider.isNetworkFeatureAvailable()) {
            logger.logError("addOnNetworkTraceListener wasn't called as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.");
        } else {
            ServiceLocator.getAttributesHandler().addListener(listener);
        }
    }

    /**
     * Mirrors addOnNetworkTraceListener, so a listener cannot be removed while APM is disabled or
     * unavailable.
     */
    public void removeOnNetworkTraceListener(OnNetworkTraceListener listener) {
        ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();
        if (!configurationProvider.isApmFeatureAvailable()) {
            logger.logError("removeOnNetworkTraceListener wasn't called as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.");
        } else if (!configurationProvider.isApmEnabled()) {
            logger.logError("removeOnNetworkTraceListener wasn't called. Please make sure to enable APM first by following the instructions at this link: https://docs.belmetor.ai/reference#enable-or-disable-apm");
        } else if (!configurationProvider.isNetworkFeatureAvailable()) {
            logger.logError("removeOnNetworkTraceListener wasn't called as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.");
        } else {
            ServiceLocator.getAttributesHandler().removeListener(listener);
        }
    }

    /**
     * No gating; the listener goes straight to the network sanitizer repository, which also holds
     * the sanitizer set by addSanitizer.
     */
    public void addNetworkLogListener(NetworkLogListener listener) {
        ServiceLocator.getNetworkSanitizerRepository().setListener(listener);
    }

    public void addSanitizer(AsyncSanitizer sanitizer) {
        ServiceLocator.getNetworkSanitizerRepository().setSanitizer(sanitizer);
    }

    /**
     * Captured synchronously on the caller thread; it is a no-op when the screen loading manager
     * is not available.
     */
    public void addScreenLoadingMetric(Class activityClass, EventTimeMetricCapture eventTimeMetricCapture) {
        ScreenLoadingFeature screenLoadingManager = ScreenLoadingServiceLocator.getScreenLoadingManager();
        if (screenLoadingManager != null) {
            screenLoadingManager.captureEventTimeMetric(activityClass, eventTimeMetricCapture);
        }
    }

    /**
     * This asynchronous form reports through the callback, while isFeatureAvailable answers
     * synchronously from the same checker.
     */
    public void checkFeatureAvailability(String featureName, String callerFeatureName, FeatureAvailabilityCallback callback) {
        FeatureAvailabilityChecker.INSTANCE.checkFeatureAsync(featureName, callerFeatureName, callback);
    }

    public boolean isFeatureAvailable(String featureName, String callerFeatureName) {
        return FeatureAvailabilityChecker.INSTANCE.isFeatureEnabled(featureName, callerFeatureName);
    }

    /**
     * Each app flow call below is a no-op when AppFlowDependencies provides no manager.
     */
    public void addAppFlowEvent(TimedValue event) {
        AppFlowManager appFlowManager = getAppFlowManager();
        if (appFlowManager != null) {
            appFlowManager.startFlow(event);
        }
    }

    public void endAppFlowEvent(TimedValue event) {
        AppFlowManager appFlowManager = getAppFlowManager();
        if (appFlowManager != null) {
            appFlowManager.endFlow(event);
        }
    }

    /**
     * This forwards the event to the manager's setAttribute, not to a remove operation.
     */
    public void removeAppFlowEvent(TimedValue event) {
        AppFlowManager appFlowManager = getAppFlowManager();
        if (appFlowManager != null) {
            appFlowManager.setAttribute(event);
        }
    }

    /**
     * The caller's looper is captured before posting, so the main-thread check judges the calling
     * thread, not the thread that runs the task. Checks run in order: API level, blank name,
     * calling thread, APM enabled, feature availability. Each failure returns without starting a
     * trace.
     */
    void startCustomUiTrace(String name, Looper looper) {
        PoolProvider.postMainThreadTask(new Runnable() {
            @Override
            public void run() {
                if (BuildFieldsProvider.INSTANCE.provideBuildVersion() < 16) {
                    return;
                }

                // Whitespace-only names count as empty, so "   " is rejected like null.
                if (name == null || name.trim().isEmpty()) {
                    logger.logError("Custom UI Trace wasn't created. Trace name can't be empty or null.");
                    return;
                }

                if (looper != Looper.getMainLooper()) {
                    // Plain String.replace fills the placeholder, so a name containing format
                    // characters is inserted as written.
                    String errorMessage = "Custom UI Trace \"$name\" wasn't started as it was called from a non-main thread. Please make sure to start Custom UI Traces from the main thread.".replace("$name", name);
                    logger.logWarning(errorMessage);
                    return;
                }

                ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();
                if (!configurationProvider.isApmEnabled()) {
                    String errorMessage = "Custom UI Trace \"$s\" wasn't started. Please make sure to enable APM first by following the instructions at this link: https://docs.belmetor.ai/reference#enable-or-disable-apm".replace("$s", name);
                    logger.logWarning(errorMessage);
                    return;
                }

                if (!configurationProvider.isCustomUiTraceFeatureAvailable()) {
                    String errorMessage = "Custom UI Trace \"$s\" wasn't started as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.".replace("$s", name);
                    logger.logWarning(errorMessage);
                    return;
                }

                // Length is measured after trimming. Example: a 200-character name is cut to its
                // first 150 characters, while the info message still quotes the full untrimmed
                // name.
                String trimmedTraceName = name.trim();
                if (trimmedTraceName.length() > 150) {
                    trimmedTraceName = trimmedTraceName.substring(0, 150);
                    String message = "Custom UI Trace \"$s\" was truncated as it was too long. Please limit trace names to 150 characters.".replace("$s", name);
                    logger.logInfo(message);
                }

                BelmetorInternalTrackingDelegate delegate = BelmetorInternalTrackingDelegate.getInstance();
                final Activity currentActivity = delegate.getCurrentActivity();

                // With no resumed activity known to the tracking delegate, the trace is dropped
                // without any log message.
                if (currentActivity == null) {
                    return;
                }

                CustomUiTraceManager customUiTraceHandler = ServiceLocator.getCustomUiTraceHandler();
                if (customUiTraceHandler != null) {
                    customUiTraceHandler.startUiTrace(trimmedTraceName, currentActivity, looper);
                }
            }
        });
    }

    /**
     * Runs on the main thread. The trace ends only when a trace is current and an activity is
     * known; either missing one falls through to the error log. Below API 16 it returns silently.
     * No rendering data is passed, unlike endScreenRenderingTrace.
     */
    void endCustomUiTrace(final Looper looper) {
        PoolProvider.postMainThreadTask(new Runnable() {
            @Override
            public void run() {
                final int currentBuildVersion = BuildFieldsProvider.INSTANCE.provideBuildVersion();
                if (currentBuildVersion < 16) {
                    return;
                }

                CustomUiTraceManager customUiTraceHandler = ServiceLocator.getCustomUiTraceHandler();

                if (customUiTraceHandler != null && customUiTraceHandler.getCurrentUiTrace() != null) {
                    BelmetorInternalTrackingDelegate delegate = BelmetorInternalTrackingDelegate.getInstance();
                    final Activity currentActivity = delegate.getCurrentActivity();

                    if (currentActivity != null) {
                        customUiTraceHandler.endUiTrace(currentActivity, looper, null);
                        return;
                    }
                }

                logger.logError("Custom UI Trace wasn't ended. Please make sure to start a UI Trace first by following the instructions at this link: https://docs.belmetor.ai/reference#start-ui-trace");
            }
        });
    }

    /**
     * Ends the current custom UI trace with rendering data attached. It goes through the ordered
     * UI queue, so frames reported earlier through reportScreenRenderingAt are handled first.
     */
    void postScreenRenderingData(final BelmetorScreenRenderingData data) {
        postUiExecutorTask(() -> endScreenRenderingTrace(data));
    }

    /**
     * The handler is resolved on the calling thread, and endAppLaunch(type, callEnd) then runs on
     * the executor named "app_launch_thread_executor".
     */
    public void startAppLaunch(final String type, final boolean callEnd) {
        final AppLaunchHandler appLaunchHandler = ServiceLocator.getAppLaunchHandler();
        ServiceLocator.getThreadExecutor("app_launch_thread_executor").execute(new Runnable() {
            @Override
            public void run() {
                appLaunchHandler.endAppLaunch(type, callEnd);
            }
        });
    }

    /**
     * Clears the recorded app launches on the same named executor used for ending launches.
     */
    public void startAppLaunchTask() {
        final AppLaunchHandler appLaunchHandler = ServiceLocator.getAppLaunchHandler();
        ServiceLocator.getThreadExecutor("app_launch_thread_executor").execute(new Runnable() {
            @Override
            public void run() {
                appLaunchHandler.clearAppLaunches();
            }
        });
    }

    /**
     * Passes callEnd=false. A successful disable in setAppLaunchEnabled passes true instead.
     */
    public void startAppLaunchDefault(final String type) {
        startAppLaunch(type, false);
    }

//  NetworkLog's.
    public void initNetworkLogs() {
        // The handler is resolved on the calling thread and not null-checked here. Initialisation
        // runs on "network_log_thread_executor", which all network log operations below share.
        final NetworkLogHandler networkLogHandler = ServiceLocator.getNetworkLogHandler();
        ServiceLocator.getThreadExecutor("network_log_thread_executor").execute(new Runnable() {
            @Override
            public void run() {
                networkLogHandler.initLogs();
            }
        });
    }

    public void resetNetworkLogs() {
        final NetworkLogHandler networkLogHandler = ServiceLocator.getNetworkLogHandler();
        // Unlike initNetworkLogs, a null handler here simply skips scheduling.
        if (networkLogHandler != null) {
            ServiceLocator.getThreadExecutor("network_log_thread_executor").execute(new Runnable() {
                @Override
                public void run() {
                    networkLogHandler.resetLogs();
                }
            });
        }
    }

    public void pauseNetworkLogs() {
        final NetworkLogHandler applicationLevelNetworkHandler = ServiceLocator.getNetworkLogHandler();
        // The method reference binds this handler instance when the line runs, so the task uses
        // whatever handler the locator returned at call time.
        ServiceLocator.getThreadExecutor("network_log_thread_executor").execute(applicationLevelNetworkHandler::pauseLogs);
    }

    public void stopNetworkLogs() {
        final NetworkLogHandler applicationLevelNetworkHandler = ServiceLocator.getNetworkLogHandler();
        ServiceLocator.getThreadExecutor("network_log_thread_executor").execute(applicationLevelNetworkHandler::stopLogs);
    }

    /**
     * Processing is scheduled only when a handler exists.
     */
    public void processNetworkLogs() {
        final NetworkLogHandler networkLogHandler = ServiceLocator.getNetworkLogHandler();
        if (networkLogHandler != null) {
            ServiceLocator.getThreadExecutor("network_log_thread_executor").execute(() -> networkLogHandler.processLogs());
        }
    }

    /**
     * Cancellation is skipped when no handler exists.
     */
    public void cancelNetworkLogs() {
        final NetworkLogHandler applicationLevelNetworkHandler = ServiceLocator.getNetworkLogHandler();
        if (applicationLevelNetworkHandler != null) {
            ServiceLocator.getThreadExecutor("network_log_thread_executor").execute(() -> applicationLevelNetworkHandler.cancelLogs());
        }
    }

    /**
     * Sync runs on the shared network log executor after any tasks already submitted to it.
     */
    public void syncNetworkLogs() {
        final NetworkLogHandler networkLogHandler = ServiceLocator.getNetworkLogHandler();
        ServiceLocator.getThreadExecutor("network_log_thread_executor").execute(networkLogHandler::syncLogs);
    }

    /**
     * Called by setApmEnabled(false). The first two steps are only queued on executors, while
     * fragment span stopping and the session settings reset happen synchronously, so those two may
     * finish before the queued work.
     */
    public void startFeatures() {
        startAppLaunchTask();
        initNetworkLogs();
        stopFragmentSpans();
        stopApmServices();
    }

    /**
     * Stops fragment span handling if a handler exists; it is a no-op otherwise.
     */
    public void stopFragmentSpans() {
        FragmentSpansHandler fragmentSpansHandler = ServiceLocator.getFragmentHandler();
        if (fragmentSpansHandler != null) {
            fragmentSpansHandler.stop();
        }
    }

    /**
     * Resets the session settings object from the locator, if one exists.
     */
    public void stopApmServices() {
        SessionSettings sessionSettings = ServiceLocator.getSessionConfiguration();
        if (sessionSettings != null) {
            sessionSettings.reset();
        }
    }

    /**
     * Runs on the ordered UI queue. The callback therefore fires on that worker thread, with
     * either the manager's refresh rate or null.
     */
    public void requestRefreshRate(Window window, RefreshRateCallback callback) {
        postUiExecutorTask(() -> reportRefreshRate(window, callback));
    }

    /**
     * The callback receives the provider's tolerance value on the ordered UI queue thread, not on
     * the caller's thread.
     */
    public void checkFeatureTolerance(ToleranceValueCallback callback) {
        postUiExecutorTask(() -> reportTolerance(callback));
    }

    /**
     * Gates in order: SDK enabled, APM account availability, launch-type availability. Each
     * failure only logs; on success the flag is stored, and a disable also ends that launch type
     * with callEnd=true.
     */
    private void setAppLaunchEnabled(String type, boolean enabled) {
        ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();

        String appLaunchTypeLabel = getLaunchTypeLabel(type);
        String enabledString = (enabled) ? "enabled" : "disabled";

        if (!configurationProvider.isApmSdkEnabled()) {
            String errorMessage = "\"$s1\" App launch wasn't \"$s2\". Please make sure to enable APM first by following the instructions at this link: https://docs.belmetor.ai/reference#enable-or-disable-apm";
            // The placeholders are replaced together with their quotes. Example: type "cold",
            // enabled false, SDK off gives "Cold App launch wasn't disabled. Please make sure…".
            errorMessage = errorMessage.replace("\"$s1\"", appLaunchTypeLabel).replace("\"$s2\"", enabledString);

            logger.logError(errorMessage);
        } else if (!configurationProvider.isApmFeatureAvailable()) {
            String errorMessage = "\"$s1\" App launch wasn't \"$s2\" as APM seems to be disabled for your Belmetor company account. Please contact support for more information.";
            errorMessage = errorMessage.replace("\"$s1\"", appLaunchTypeLabel).replace("\"$s2\"", enabledString);
            logger.logError(errorMessage);
        } else if (!isLaunchTypeEnabled(type)) {

            String errorMessage = "\"$s1\" App launch wasn't \"$s2\" as the feature seems to be disabled for your Belmetor company account. Please contact support for more information.";
            errorMessage = errorMessage.replace("\"$s1\"", appLaunchTypeLabel).replace("\"$s2\"", enabledString);
            logger.logError(errorMessage);
        } else {
            applyAppLaunchSetting(type, enabled);

            if (!enabled) {
                startAppLaunch(type, true);
            }
        }
    }

    /**
     * A type other than the three known strings changes no setting.
     */
    private void applyAppLaunchSetting(String type, boolean enabled) {
        ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();

        if ("cold".equals(type)) {
            configurationProvider.setColdAppLaunchEnabled(enabled);
        } else if ("hot".equals(type)) {
            configurationProvider.setHotAppLaunchEnabled(enabled);
        } else if ("warm".equals(type)) {
            configurationProvider.setWarmAppLaunchEnabled(enabled);
        }
    }

    /**
     * Any string that is not "cold" or "hot" falls through to warm availability.
     */
    private boolean isLaunchTypeEnabled(String launchType) {
        ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();

        if ("cold".equals(launchType)) {
            return configurationProvider.isColdAppLaunchFeatureAvailable();
        } else if ("hot".equals(launchType)) {
            return configurationProvider.isHotAppLaunchFeatureAvailable();
        } else {
            return configurationProvider.isWarmAppLaunchFeatureAvailable();
        }
    }

    /**
     * Defaults to "Warm", so an unknown type is labelled Warm in the messages as well.
     */
    private String getLaunchTypeLabel(String launchType) {
        String label = "Warm";

        if ("cold".equals(launchType)) {
            label = "Cold";
        } else if ("hot".equals(launchType)) {
            label = "Hot";
        }

        return label;
    }

    /**
     * The controller from the locator is used without a null check; the boolean picks start or
     * stop capturing.
     */
    private void applyFragmentSpans(boolean enabled) {
        FragmentCapturing controller = ServiceLocator.getFragmentController();

        if (enabled) {
            controller.startCapturing();
        } else {
            controller.stopCapturing();
        }
    }

    private static void reportRefreshRate(Window window, RefreshRateCallback callback) {
        ScreenRenderingFeature screenRenderingManager = ScreenRenderingServiceLocator.getManager();
        if (screenRenderingManager != null) {
            screenRenderingManager.provideRefreshRate(window, callback);
        } else {
            // if feature is unavailable report null
            callback.invoke(null);
        }
    }

    private static void reportTolerance(ToleranceValueCallback callback) {
        ApmConfigurationProvider configurationProvider = ServiceLocator.getConfigurationProvider();
        callback.invoke(configurationProvider.getToleranceValue());
    }

    /**
     * Screen loading is ended first, and only then is the UI trace started with the given start
     * and end micro timestamps, so the loading measurement closes before the new trace begins.
     */
    private static void reportUiTrace(String traceName, long startTimeMicro, long endTimeMicro) {
        ScreenLoadingFeature screenLoadingFeature = ScreenLoadingServiceLocator.getScreenLoadingManager();
        if (screenLoadingFeature != null) {
            screenLoadingFeature.endScreenLoading();
        }

        UiTraceFeature uiTraceManager = UiTraceServiceLocator.getManager();
        if (uiTraceManager != null) {
            uiTraceManager.startTrace(traceName, startTimeMicro, endTimeMicro);
        }
    }

    /**
     * Forwards one frame's rendering data and timestamp to the UI trace manager, if one exists.
     */
    private static void reportUiTraceFrame(BelmetorScreenRenderingData data, long frameTimestampMicro) {
        UiTraceFeature uiTraceManager = UiTraceServiceLocator.getManager();
        if (uiTraceManager != null) {
            uiTraceManager.onScreenRenderingData(data, frameTimestampMicro);
        }
    }

    /**
     * Forwards the loading timestamps and SDK-version map, and does nothing without a manager.
     */
    private static void reportScreenLoadingTimings(long startTimeMicro, long uiThreadStartDoneTimeMicro, long processIdStartTimeMicro, Map sdkVersionsToProcess) {
        ScreenLoadingFeature screenLoadingFeature = ScreenLoadingServiceLocator.getScreenLoadingManager();
        if (screenLoadingFeature != null) {
            screenLoadingFeature.reportScreenLoadingMetrics(startTimeMicro, uiThreadStartDoneTimeMicro, processIdStartTimeMicro, sdkVersionsToProcess);
        }
    }

    /**
     * Hands the duration and start time to the manager's async reporter.
     */
    private static void reportScreenLoadingDuration(long duration, long startTime) {
        ScreenLoadingFeature screenLoadingFeature = ScreenLoadingServiceLocator.getScreenLoadingManager();
        if (screenLoadingFeature != null) {
            screenLoadingFeature.reportScreenLoadingTimesAsync(duration, startTime);
        }
    }

    /**
     * Reports a named screen loading span; it is a no-op when the manager is missing.
     */
    private static void reportScreenLoadingSpan(String name, long startTimeMicro, long durationMicro, Map sdkVersionsToProcess) {
        ScreenLoadingFeature screenLoadingFeature = ScreenLoadingServiceLocator.getScreenLoadingManager();
        if (screenLoadingFeature != null) {
            screenLoadingFeature.reportNamedScreenLoading(name, startTimeMicro, durationMicro, sdkVersionsToProcess);
        }
    }

    /**
     * Date milliseconds become microseconds by multiplying by 1000, and the duration is end minus
     * start. Example: 1000 ms to 1250 ms gives start 1,000,000 µs and duration 250,000 µs. Runs on
     * the caller thread.
     */
    void reportCustomSpan(String spanName, Date startTimestamp, Date endTimestamp) {
        CustomSpanReporter customSpanReporter = CustomSpansServiceLocator.getManager();
        if (customSpanReporter != null) {
            long startTimeMicro = startTimestamp.getTime() * 1000;
            long endTimeMicro = endTimestamp.getTime() * 1000;

            customSpanReporter.addCustomSpan(spanName, startTimeMicro, endTimeMicro - startTimeMicro);
        }
    }

    /**
     * Queues reportUiTrace on the ordered UI queue, which ends screen loading and then starts a UI
     * trace.
     */
    public void reportCustomSpanTimes(String traceName, long startTimeMicro, long endTimeMicro) {
        postUiExecutorTask(() -> {
            reportUiTrace(traceName, startTimeMicro, endTimeMicro);
        });
    }

    public void postScreenLoadingTimes(long duration, long startTime) {
        postUiExecutorTask(() -> {
            reportScreenLoadingDuration(duration, startTime);
        });
    }

    /**
     * The map is copied on the caller thread before queuing, so later edits to the caller's map do
     * not reach the queued report; null stays null.
     */
    public void postScreenLoadingTimings(long startTimeMicro, long uiThreadStartDoneTimeMicro, long processIdStartTimeMicro, Map sdkVersionsToProcess) {
        Map sdkVersionsToReport = (sdkVersionsToProcess != null) ? new HashMap<>(sdkVersionsToProcess) : null;
        postUiExecutorTask(() -> {
            reportScreenLoadingTimings(startTimeMicro, uiThreadStartDoneTimeMicro, processIdStartTimeMicro, sdkVersionsToReport);
        });
    }

    /**
     * Uses the same defensive copy as postScreenLoadingTimings before queuing the named span.
     */
    public void postScreenLoadingSpan(String name, long startTimeMicro, long durationMicro, Map sdkVersionsToProcess) {
        Map sdkVersionsToReport = (sdkVersionsToProcess != null) ? new HashMap<>(sdkVersionsToProcess) : null;
        postUiExecutorTask(() -> {
            reportScreenLoadingSpan(name, startTimeMicro, durationMicro, sdkVersionsToReport);
        });
    }

    /**
     * Both timestamps are read before the reporter lookup. validateSpanName returns the key to
     * store under, or null to drop the span. The duration is end minus start in microseconds, and
     * saving is asynchronous.
     */
    public void endCustomSpan(String name, EventTimeMetricCapture startTimeMetric, EventTimeMetricCapture endTimeMetric) {
        long startTimeMicro = startTimeMetric.getTimeStampMicro();
        long endTimeMicro = endTimeMetric.getTimeStampMicro();

        CustomSpanReporter customSpanReporter = CustomSpansServiceLocator.getManager();
        if (customSpanReporter != null) {
            String spanKey = customSpanReporter.validateSpanName(name);

            if (spanKey != null) {
                customSpanReporter.saveCustomSpanAsync(spanKey, startTimeMicro, endTimeMicro - startTimeMicro);
            }
        }
    }

    private static AppFlowManager getAppFlowManager() {
        return AppFlowDependencies.INSTANCE.getAppFlowManager();
    }

    /**
     * Same rule as endCustomUiTrace, but it runs on the ordered UI queue. It passes the rendering
     * data and Looper.myLooper() of the thread running the task.
     */
    private void endScreenRenderingTrace(BelmetorScreenRenderingData data) {
        CustomUiTraceManager customUiTraceHandler = ServiceLocator.getCustomUiTraceHandler();

        if (customUiTraceHandler != null && customUiTraceHandler.getCurrentUiTrace() != null) {
            BelmetorInternalTrackingDelegate delegate = BelmetorInternalTrackingDelegate.getInstance();
            final Activity currentActivity = delegate.getCurrentActivity();

            if (currentActivity != null) {
                customUiTraceHandler.endUiTrace(currentActivity, Looper.myLooper(), data);
                return;
            }
        }

        logger.logError("Custom UI Trace wasn't ended. Please make sure to start a UI Trace first by following the instructions at this link: https://docs.belmetor.ai/reference#start-ui-trace");
    }

    /**
     * Lets the UI trace manager react to the changed flags through onFeatureStateChanged; it does
     * not stop the manager itself.
     */
    private static void stopUiTraceManager() {
        UiTraceFeature uiTraceFeature = UiTraceServiceLocator.getManager();
        if (uiTraceFeature != null) {
            uiTraceFeature.onFeatureStateChanged();
        }
    }

    /**
     * Asks the screen loading manager to reconfigure asynchronously from the stored flags.
     */
    private static void stopScreenLoadingManager() {
        ScreenLoadingFeature screenLoadingFeature = ScreenLoadingServiceLocator.getScreenLoadingManager();
        if (screenLoadingFeature != null) {
            screenLoadingFeature.reconfigureAsync();
        }
    }

    /**
     * Asks the screen rendering manager to resync its feature state asynchronously.
     */
    private static void stopScreenRenderingManager() {
        ScreenRenderingFeature screenRenderingManager = ScreenRenderingServiceLocator.getManager();
        if (screenRenderingManager != null) {
            screenRenderingManager.syncFeatureAsync();
        }
    }

    /**
     * Frame reports share the ordered UI queue with trace ends, so a frame posted before
     * postScreenRenderingData is handled first.
     */
    void reportScreenRenderingAt(BelmetorScreenRenderingData data, long timestamp) {
        postUiExecutorTask(() -> {
            reportUiTraceFrame(data, timestamp);
        });
    }

    /**
     * Every screen, rendering and UI trace report in this class is posted under the single
     * "cp-ui-executor" key of PoolProvider's ordered IO tasks.
     */
    private void postUiExecutorTask(Runnable task) {
        PoolProvider.postOrderedIOTask("cp-ui-executor", task);
    }
}
