package ai.belmetor.library.core;

import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.BelmetorSdk;
import ai.belmetor.library.Feature;
import ai.belmetor.library.FeatureStateManager;
import ai.belmetor.library.OnSdkInvokedCallback;
import ai.belmetor.library.core.plugin.PluginRegistry;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.model.common.Session;
import ai.belmetor.library.model.Report;
import ai.belmetor.library.settings.SdkSettings;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.settings.SettingsPreferences;

import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's internal facade: the other parts of the SDK reach the core through it.
 */
public final class InstabugCore {

    /**
     * The encryptor the SDK writes with. Data of the first encryptor (version 1) is migrated at
     * start; this SDK writes with no other.
     */
    private static final int ENCRYPTOR_VERSION = 2;

    private InstabugCore() {
    }

    /**
     * Reports an error the SDK caught in itself.
     */
    public static void reportError(Throwable throwable, String message) {
        IBGDiagnostics.reportNonFatal(throwable, message);
    }

    /**
     * Whether the diagnostics database writes without transactions; nothing in the SDK turns
     * transactions off, so they stay on.
     */
    public static boolean isDatabaseTransactionDisabled() {
        return false;
    }

    /**
     * The locale the SDK's texts use: the one the host app set, else the context's.
     */
    public static Locale getLocale(Context context) {
        return SdkSettings.getInstance().getLocale(context);
    }

    public static BelmetorColorTheme getTheme() {
        return SdkSettings.getInstance().getColorTheme();
    }

    public static int getPrimaryColor() {
        return SdkSettings.getInstance().getPrimaryColor();
    }

    public static OnSdkInvokedCallback getOnSdkInvokedCallback() {
        return SdkSettings.getInstance().getInvokedCallback();
    }

    /**
     * The files the host app attached to the next reports, by uri, with their names.
     */
    @SuppressWarnings("unchecked")
    public static Map<Uri, String> getExtraAttachmentFiles() {
        return (Map<Uri, String>) SdkSettings.getInstance().getAttachments();
    }

    public static String getUserData() {
        return SdkSettings.getInstance().getUserData();
    }

    /**
     * The host app's tags, joined with ", "; null when there are none.
     */
    @SuppressWarnings("unchecked")
    public static String getTagsAsString() {
        List<String> tags = SdkSettings.getInstance().getTags();
        return tags == null || tags.isEmpty() ? null : TextUtils.join(", ", tags);
    }

    /**
     * The running session, null between sessions.
     */
    public static Session getRunningSession() {
        return BelmetorSdk.getInstance().getRunningSession();
    }

    /**
     * Whether the v3 sessions run (the backend can turn them off).
     */
    public static boolean isV3SessionEnabled() {
        return ai.belmetor.library.sessionV3.configurations.SessionConfigurationsImpl.INSTANCE.isSessionEnabled();
    }

    public static Feature.State getFeatureState(String featureName) {
        return FeatureStateManager.getInstance().getFeatureState(featureName);
    }

    public static boolean isFeatureEnabled(String featureName) {
        return getFeatureState(featureName) == Feature.State.ENABLED;
    }

    public static String getPushNotificationToken() {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        return preferences != null ? preferences.getPushNotificationToken() : null;
    }

    public static void setPushNotificationTokenSent(boolean sent) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        if (preferences != null) {
            preferences.setPushNotificationTokenSent(sent);
        }
    }

    /**
     * The email the user last typed into the SDK's forms.
     */
    public static String getEnteredEmail() {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        return preferences != null ? preferences.getEnteredEmail() : null;
    }

    public static void setEnteredEmail(String email) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        if (preferences != null) {
            preferences.setEnteredEmail(email);
        }
    }

    public static String getEnteredUsername() {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        return preferences != null ? preferences.getEnteredUsername() : null;
    }

    public static void setEnteredUsername(String username) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        if (preferences != null) {
            preferences.setEnteredUsername(username);
        }
    }

    /**
     * Whether the SDK was enabled when it last ran; readable before the SDK is built.
     */
    public static boolean isLastSDKStateEnabled(Context context) {
        SettingsPreferences.init(context);
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        return preferences != null && preferences.isLastSdkStateEnabled();
    }

    public static Report.OnReportCreatedListener getOnReportCreatedListener() {
        return SettingsManager.getInstance().getOnReportCreatedListener();
    }

    /**
     * Whether the SDK occupies the foreground: it is processing it (a capture, say) or showing its
     * onboarding.
     */
    public static boolean isForegroundBusy() {
        SettingsManager settings = SettingsManager.getInstance();
        return settings.isProcessingForeground() || settings.isOnboardingShowing();
    }

    public static boolean isForegroundNotBusy() {
        return !isForegroundBusy();
    }

    /**
     * Whether the app's process is in the foreground.
     */
    public static boolean isAppOnForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Whether the feature is available to this app, as last stored with the SDK's settings (the
     * backend's answer, or the percentage rollout's); available until told otherwise.
     */
    public static boolean isFeatureAvailable(String featureName) {
        SettingsPreferences preferences = SettingsPreferences.getInstance();
        return preferences == null || preferences.isFeatureEnabled(featureName, true);
    }

    /**
     * Availability that outlives the launch: the same stored answer, read when the SDK may not be
     * built yet.
     */
    public static boolean isFeatureAvailablePersistable(String featureName) {
        return isFeatureAvailable(featureName);
    }

    /**
     * Whether the app's current activity runs full screen, so that the SDK's screens follow it.
     */
    public static boolean isFullScreen() {
        Activity activity = BelmetorInternalTrackingDelegate.getInstance().getCurrentActivity();
        return activity != null && activity.getWindow() != null
                && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * The app's activity or fragment the user saw last.
     */
    public static Object getLastSeenView() {
        return BelmetorInternalTrackingDelegate.getInstance().getLastSeenView();
    }

    /**
     * The registered plugin of the given class, null when none is registered.
     */
    public static <T> T getXPlugin(Class<T> pluginClass) {
        return PluginRegistry.getXPlugin(pluginClass);
    }

    /**
     * The name of the screen the user is on, from the SDK's screen tree.
     */
    public static String getCurrentView() {
        return CoreServiceLocator.getActiveScreenEvaluator().screenName(CoreServiceLocator.getScreensRoot());
    }

    public static int getEncryptorVersion() {
        return ENCRYPTOR_VERSION;
    }

    /**
     * Files need the SDK's own encryption only below Android 6; the app's minimum is 7 (API 24),
     * where the platform encrypts them, so the file stays as written.
     */
    public static void encryptBeforeMarshmallow(String path) {
    }
}
