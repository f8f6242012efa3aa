/*
 * A single shared instance answers settings questions from three places: volatile fields that hold
 * this run's in-memory state, SettingsPreferences for values that persist, and SdkSettings for the
 * host app's look and report hooks. Each persisted accessor fetches
 * SettingsPreferences.getInstance() again on every call. When that is null, getters fall back to
 * null, -1, false, the caller's default or true, and setters do nothing. init must run with a
 * Context before persisted values can stick, but getInstance works without it. Several capture
 * switches are fixed constants.
 */
package ai.belmetor.library.settings;

import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.ReproConfigurations;
import ai.belmetor.library.invocation.util.BelmetorVideoRecordingButtonPosition;
import ai.belmetor.library.model.Report;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Collection;

/**
 * The SDK's settings: what the host app set for this run (kept by {@link SdkSettings}) and what
 * persists between runs (kept by {@link SettingsPreferences}).
 */
public class SettingsManager {

    /**
     * The platform code of a native Android app.
     */
    private static final int PLATFORM_ANDROID = 2;

    /**
     * volatile, so the unsynchronized first null check in getInstance sees a fully built instance
     * once another thread has published it.
     */
    private static volatile SettingsManager instance;

    /**
     * This is in memory only and is lost when the process ends; the persisted token is a separate
     * value, read and written through the saved-token methods.
     */
    private volatile String appToken;
    /**
     * Each process starts at 2 (PLATFORM_ANDROID) until setCurrentPlatform changes it. The value
     * is never persisted.
     */
    private volatile int currentPlatform = PLATFORM_ANDROID;
    private volatile boolean processingForeground;
    private volatile boolean onboardingShowing;
    private volatile boolean autoScreenRecordingEnabled;

    private SettingsManager() {
    }

    /**
     * Preferences are opened before the instance is created. Because SettingsPreferences.init
     * ignores later calls, the Context from the first init is the one that counts.
     */
    public static synchronized void init(Context context) {
        SettingsPreferences.init(context);
        getInstance();
    }

    public static SettingsManager getInstance() {
        // This is double-checked locking: the lock is taken only while no instance exists, and the
        // second check stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    @Nullable
    public static String getPushNotificationToken() {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        // This is static and returns null both before init and when no token was stored.
        return preferences != null ? preferences.getPushNotificationToken() : null;
    }

    /**
     * Reports start with a screenshot of the current screen.
     */
    public static boolean isInitialScreenShotAllowed() {
        // Returns a fixed true; no setting changes it.
        return true;
    }

    // region tokens and versions

    @Nullable
    public String getAppToken() {
        return appToken;
    }

    /**
     * This changes only the in-memory token. setSavedAppToken is the call that writes to
     * preferences.
     */
    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    @Nullable
    public String getSavedAppToken() {
        // Returns null before init, or when no token was saved.
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        return preferences != null ? preferences.getAppToken() : null;
    }

    public void setSavedAppToken(String appToken) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        if (preferences != null) {
            preferences.setAppToken(appToken);
        }
    }

    /**
     * The SDK version the previous run saved, until this run saves its own.
     */
    @Nullable
    public String getLastSDKVersion() {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        return preferences != null ? preferences.getSdkVersion() : null;
    }

    @Nullable
    public String getCurrentSDKVersion() {
        // Both SDK version getters read the same stored key. Once setCurrentSDKVersion runs, the
        // previous run's value is overwritten and the two getters return the same new value.
        return getLastSDKVersion();
    }

    public void setCurrentSDKVersion(String sdkVersion) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        if (preferences != null) {
            preferences.setSdkVersion(sdkVersion);
        }
    }

    @Nullable
    public String getLastAppVersion() {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        return preferences != null ? preferences.getLastAppVersion() : null;
    }

    public void setLastAppVersion(String appVersion) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        if (preferences != null) {
            preferences.setLastAppVersion(appVersion);
        }
    }

    /**
     * The OS version code the SDK last ran on, -1 when none was saved.
     */
    public int getLastOsVersion() {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        // -1 also covers the case where init has not run yet.
        return preferences != null ? preferences.getOsVersion() : -1;
    }

    public void setLastOsVersion(int osVersion) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        if (preferences != null) {
            preferences.setOsVersion(osVersion);
        }
    }

    /**
     * Each call overwrites the stored time; no getter for it exists in this class.
     */
    public void setFirstSeen(long firstSeen) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        if (preferences != null) {
            preferences.setFirstSeen(firstSeen);
        }
    }

    // endregion

    // region platform

    public int getCurrentPlatform() {
        return currentPlatform;
    }

    public void setCurrentPlatform(int platform) {
        // This affects this run only and is not saved.
        currentPlatform = platform;
    }

    /**
     * The platform before the SDK is built: the one the manifest names, else the current one.
     */
    public int getEarlyCurrentPlatform(Context context) {
        // currentPlatform is passed as the fallback, so the Context is needed only to read the
        // manifest through ManifestConfig.
        return ManifestConfig.getOrCreate(context).mapPlatform(currentPlatform);
    }

    // endregion

    // region reports and look

    @Nullable
    public Report.OnReportCreatedListener getOnReportCreatedListener() {
        // The report-and-look getters below read SdkSettings directly and never touch preferences.
        return SdkSettings.getInstance().getReportCreatedListener();
    }

    public int getPrimaryColor() {
        return SdkSettings.getInstance().getPrimaryColor();
    }

    public BelmetorColorTheme getTheme() {
        return SdkSettings.getInstance().getColorTheme();
    }

    @SuppressWarnings("unchecked")
    public Collection<View> getPrivateViews() {
        // The unchecked cast gives no runtime check on the elements; an element that is not a View
        // fails with ClassCastException only when a caller reads it as a View.
        return (Collection<View>) SdkSettings.getInstance().getViews();
    }

    public BelmetorVideoRecordingButtonPosition getVideoRecordingButtonPosition() {
        return SdkSettings.getInstance().getButtonPosition();
    }

    @Nullable
    public ReproConfigurations getReproConfigurations() {
        return SdkSettings.getInstance().getReproConfigurations();
    }

    // endregion

    // region capturing

    public boolean getShouldCaptureDialog() {
        // This and the other fixed-return capture switches below are constants; of the capture
        // settings, only auto screen recording can be changed.
        return true;
    }

    public boolean shouldCaptureSurfaceView() {
        return true;
    }

    public boolean shouldIgnoreFlagSecure() {
        return false;
    }

    public boolean isAutoScreenRecordingEnabled() {
        // This starts false in each process and is never persisted.
        return autoScreenRecordingEnabled;
    }

    public void setAutoScreenRecordingEnabled(boolean enabled) {
        autoScreenRecordingEnabled = enabled;
    }

    public boolean isScreenCurrentlyRecorded() {
        return false;
    }

    public boolean isScreenshotByMediaProjectionEnabled() {
        return false;
    }

    public boolean isViewsContentCaptureEnabled() {
        return true;
    }

    // endregion

    // region state

    public boolean isCrashedSession() {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        // Reads false before init, so a crash flag from the previous run stays unseen until
        // preferences are open.
        return preferences != null && preferences.isCrashedSession();
    }

    public void setCrashedSession(boolean crashedSession) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        if (preferences != null) {
            preferences.setCrashedSession(crashedSession);
        }
    }

    public boolean isProcessingForeground() {
        // This is volatile in-memory state that a setter turns on and off. Its value is not saved.
        return processingForeground;
    }

    public void setProcessingForeground(boolean processingForeground) {
        this.processingForeground = processingForeground;
    }

    public boolean isFeatureEnabled(String featureName, boolean defaultValue) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        // defaultValue is returned both when preferences are not open and when the feature name
        // was never stored.
        return preferences != null ? preferences.isFeatureEnabled(featureName, defaultValue) : defaultValue;
    }

    public void setDevicePerformanceClass(int performanceClass) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        if (preferences != null) {
            preferences.setDevicePerformanceClass(performanceClass);
        }
    }

    // endregion

    // region onboarding

    public boolean isOnboardingShowing() {
        // This is in-memory state and false at process start, unlike shouldAutoShowOnboarding,
        // which persists.
        return onboardingShowing;
    }

    public void setOnboardingShowing(boolean onboardingShowing) {
        this.onboardingShowing = onboardingShowing;
    }

    public boolean shouldAutoShowOnboarding() {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        // This is true before init, so onboarding counts as due to auto-show until preferences are
        // open and say otherwise.
        return preferences == null || preferences.shouldAutoShowOnboarding();
    }

    public void setShouldAutoShowOnboarding(boolean shouldAutoShow) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        if (preferences != null) {
            preferences.setShouldAutoShowOnboarding(shouldAutoShow);
        }
    }

    // endregion
}
