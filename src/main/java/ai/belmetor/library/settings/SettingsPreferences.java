/*
 * A single instance holds one SharedPreferences obtained from SharedPreferencesHolder under a
 * fixed file name. Fixed keys and caller-chosen feature names share that one file. Every accessor
 * checks the handle for null and falls back to a default. Each write is its own edit committed
 * with apply(): the value is visible to reads at once, while the disk write happens in the
 * background. init must run first; getInstance returns null until then.
 */
package ai.belmetor.library.settings;

import ai.belmetor.library.internal.sharedpreferences.SharedPreferencesHolder;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

/**
 * The SDK's persisted settings, in the "instabug" preferences file. Until the file is opened every
 * getter gives its default and every setter is dropped.
 */
public class SettingsPreferences {

    /**
     * All saved values live under this file name, so renaming it would make every stored value
     * read as its default.
     */
    private static final String PREFERENCES_NAME = "instabug";
    /**
     * These key strings are the identities of the values already on disk; changing one makes its
     * old value unreachable and returns that getter's default instead.
     */
    private static final String KEY_APP_TOKEN = "ibg_app_token";
    private static final String KEY_SDK_VERSION = "ibg_sdk_version";
    private static final String KEY_LAST_APP_VERSION = "ibg_last_app_version";
    private static final String KEY_FIRST_SEEN = "ibg_first_seen";
    private static final String KEY_QUEUE_SIZE = "ibg_queue_size";
    private static final String KEY_QUEUE_TIMEOUT = "ibg_queue_timeout";
    private static final String KEY_CRASHED_SESSION = "ibg_crashed_session";
    private static final String KEY_AUTO_SHOW_ONBOARDING = "ibg_should_auto_show_onboarding";
    private static final String KEY_DEVICE_PERFORMANCE_CLASS = "ibg_device_performance_class_value";
    private static final String KEY_PUSH_TOKEN = "ibg_push_notification_token";
    private static final String KEY_PUSH_TOKEN_SENT = "ibg_push_notification_token_sent";
    private static final String KEY_OS_VERSION = "ibg_os_version";
    private static final String KEY_ENTERED_EMAIL = "ibg_entered_email";
    private static final String KEY_ENTERED_USERNAME = "ibg_entered_username";
    private static final String KEY_LAST_SDK_STATE_ENABLED = "ibg_last_sdk_state_enabled";

    /**
     * volatile, so getInstance can read the field without the lock that init holds while creating
     * it.
     */
    private static volatile SettingsPreferences instance;

    /**
     * This is null when the holder returns no preferences. Because it is final and init never
     * replaces a built instance, it then stays null for the whole process.
     */
    @Nullable
    private final SharedPreferences preferences;

    private SettingsPreferences(Context context) {
        preferences = SharedPreferencesHolder.create(context, PREFERENCES_NAME);
    }

    /**
     * Only the first call creates the instance; later calls, even with another Context, change
     * nothing.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SettingsPreferences(context);
        }
    }

    @Nullable
    public static SettingsPreferences getInstance() {
        // Returns null before init; callers must check for it.
        return instance;
    }

    public void remove(String key) {
        if (preferences != null) {
            // Any key can be removed this way, including a feature name stored by the feature
            // setters.
            preferences.edit().remove(key).apply();
        }
    }

    public void setFeatureDisabled(String featureName) {
        // This is the same as setFeatureEnabled(name, false). Feature names are stored as raw keys
        // next to the fixed keys, so a feature named like one of those keys would overwrite it.
        putBoolean(featureName, false);
    }

    public void setFeatureEnabled(String featureName, boolean enabled) {
        putBoolean(featureName, enabled);
    }

    public boolean isFeatureEnabled(String featureName, boolean defaultValue) {
        return preferences != null ? preferences.getBoolean(featureName, defaultValue) : defaultValue;
    }

    public long getQueueSize() {
        // The queue size and timeout both read 0 when unset or before the file opens; this class
        // never writes them.
        return preferences != null ? preferences.getLong(KEY_QUEUE_SIZE, 0L) : 0L;
    }

    public long getQueueTimeout() {
        return preferences != null ? preferences.getLong(KEY_QUEUE_TIMEOUT, 0L) : 0L;
    }

    @Nullable
    public String getAppToken() {
        return getString(KEY_APP_TOKEN);
    }

    public void setAppToken(String appToken) {
        putString(KEY_APP_TOKEN, appToken);
    }

    @Nullable
    public String getSdkVersion() {
        return getString(KEY_SDK_VERSION);
    }

    public void setSdkVersion(String sdkVersion) {
        putString(KEY_SDK_VERSION, sdkVersion);
    }

    @Nullable
    public String getLastAppVersion() {
        return getString(KEY_LAST_APP_VERSION);
    }

    public void setLastAppVersion(String appVersion) {
        putString(KEY_LAST_APP_VERSION, appVersion);
    }

    public void setFirstSeen(long firstSeen) {
        if (preferences != null) {
            // Each call replaces the earlier value; nothing here keeps the first one.
            preferences.edit().putLong(KEY_FIRST_SEEN, firstSeen).apply();
        }
    }

    public boolean isCrashedSession() {
        // false when never set.
        return preferences != null && preferences.getBoolean(KEY_CRASHED_SESSION, false);
    }

    public void setCrashedSession(boolean crashedSession) {
        putBoolean(KEY_CRASHED_SESSION, crashedSession);
    }

    public boolean shouldAutoShowOnboarding() {
        // Defaults to true, both when the key is missing and when the file is not open.
        return preferences == null || preferences.getBoolean(KEY_AUTO_SHOW_ONBOARDING, true);
    }

    public void setShouldAutoShowOnboarding(boolean shouldAutoShow) {
        putBoolean(KEY_AUTO_SHOW_ONBOARDING, shouldAutoShow);
    }

    public void setDevicePerformanceClass(int performanceClass) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_DEVICE_PERFORMANCE_CLASS, performanceClass).apply();
        }
    }

    @Nullable
    public String getPushNotificationToken() {
        return getString(KEY_PUSH_TOKEN);
    }

    public void setPushNotificationToken(String token) {
        putString(KEY_PUSH_TOKEN, token);
    }

    public void setPushNotificationTokenSent(boolean sent) {
        putBoolean(KEY_PUSH_TOKEN_SENT, sent);
    }

    /**
     * The OS version code the SDK last ran on, -1 when none was saved.
     */
    public int getOsVersion() {
        return preferences != null ? preferences.getInt(KEY_OS_VERSION, -1) : -1;
    }

    public void setOsVersion(int osVersion) {
        if (preferences != null) {
            preferences.edit().putInt(KEY_OS_VERSION, osVersion).apply();
        }
    }

    @Nullable
    public String getEnteredEmail() {
        return getString(KEY_ENTERED_EMAIL);
    }

    public void setEnteredEmail(String email) {
        putString(KEY_ENTERED_EMAIL, email);
    }

    @Nullable
    public String getEnteredUsername() {
        return getString(KEY_ENTERED_USERNAME);
    }

    public void setEnteredUsername(String username) {
        putString(KEY_ENTERED_USERNAME, username);
    }

    /**
     * Whether the SDK was enabled when it last ran; false before it ever ran.
     */
    public boolean isLastSdkStateEnabled() {
        return preferences != null && preferences.getBoolean(KEY_LAST_SDK_STATE_ENABLED, false);
    }

    public void setLastSdkStateEnabled(boolean enabled) {
        putBoolean(KEY_LAST_SDK_STATE_ENABLED, enabled);
    }

    @Nullable
    private String getString(String key) {
        // null stands for both an absent key and an unopened file; callers cannot tell the two
        // apart.
        return preferences != null ? preferences.getString(key, null) : null;
    }

    private void putString(String key, String value) {
        if (preferences != null) {
            // Under SharedPreferences rules, a null value removes the key, so a later read returns
            // null.
            preferences.edit().putString(key, value).apply();
        }
    }

    private void putBoolean(String key, boolean value) {
        // Each put opens its own editor and applies it alone; writes are not batched.
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }
}
