/*
 * One lazily created instance, made under the class lock, serves every caller. Each persisted
 * getter and setter opens the preferences through the application context. While that context is
 * null, getters return their defaults (0, 0 or null) and setters drop the value. Writes use apply,
 * so they reach memory at once and disk later. The extra report fields and the extended report
 * mode are kept only in the instance and are lost with the process.
 */
package ai.belmetor.bug.settings;

import ai.belmetor.bug.extendedbugreport.ExtendedBugReport;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.OnSdkDismissCallback;
import ai.belmetor.library.settings.SdkSettings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Bug reporting's settings. The reset time, welcome state and report categories persist in the
 * "instabug_bug_reporting" preferences; the rest lives in memory.
 */
public class BugReportSettings {

    private static final String PREFERENCES_NAME = "instabug_bug_reporting";
    private static final String KEY_LAST_RESET_TIME = "last_bug_reporting_reset_time";
    private static final String KEY_WELCOME_MESSAGE_STATE = "welcome_message_state";
    private static final String KEY_REPORT_CATEGORIES = "report_categories";
    private static final String KEY_REPORT_CATEGORIES_FETCH_TIME = "report_categories_fetch_time";
    private static final String KEY_LAST_LOCALE = "report_categories_locale";

    private static BugReportSettings instance;

    /**
     * getExtraReportFields hands out this list itself, not a copy, so changes made through it are
     * kept here; it starts empty.
     */
    private final List<Object> extraReportFields = new ArrayList<>();
    private ExtendedBugReport.Mode extendedBugReportMode = ExtendedBugReport.Mode.DISABLED;

    public static synchronized BugReportSettings getInstance() {
        if (instance == null) {
            instance = new BugReportSettings();
        }
        return instance;
    }

    private BugReportSettings() {
    }

    /**
     * The preferences are looked up on each call, not cached. A call made before the application
     * context exists gets null, and later calls get the preferences.
     */
    private static SharedPreferences preferences() {
        Context context = Belmetor.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultValue both when there are no preferences and when the key was never written,
     * so the two cases can't be told apart.
     */
    private static long getLong(String key, long defaultValue) {
        SharedPreferences preferences = preferences();
        return preferences == null ? defaultValue : preferences.getLong(key, defaultValue);
    }

    /**
     * Without preferences, the value is dropped and nothing reports it.
     */
    private static void putLong(String key, long value) {
        SharedPreferences preferences = preferences();
        if (preferences != null) preferences.edit().putLong(key, value).apply();
    }

    /**
     * The host's dismiss callback, as set through the SDK settings.
     */
    public OnSdkDismissCallback getDismissCallback() {
        return SdkSettings.getInstance().getDismissCallback();
    }

    public long getLastResetTime() {
        return getLong(KEY_LAST_RESET_TIME, 0L);
    }

    public void setLastResetTime(long time) {
        putLong(KEY_LAST_RESET_TIME, time);
    }

    /**
     * 0 live (the default), 1 beta, 2 disabled.
     */
    public int getWelcomeMessageState() {
        SharedPreferences preferences = preferences();
        // A state never stored, or missing preferences, reads as 0, the live state.
        return preferences == null ? 0 : preferences.getInt(KEY_WELCOME_MESSAGE_STATE, 0);
    }

    public void setWelcomeMessageState(int state) {
        // Any int is stored; the value isn't checked against the three states.
        SharedPreferences preferences = preferences();
        if (preferences != null) preferences.edit().putInt(KEY_WELCOME_MESSAGE_STATE, state).apply();
    }

    public List<Object> getExtraReportFields() {
        return extraReportFields;
    }

    public ExtendedBugReport.Mode getExtendedBugReportMode() {
        return extendedBugReportMode;
    }

    public void setExtendedBugReportMode(ExtendedBugReport.Mode mode) {
        extendedBugReportMode = mode;
    }

    /**
     * The raw JSON array of report categories, null when there are none.
     */
    public String getReportCategories() {
        SharedPreferences preferences = preferences();
        // Null both when nothing was stored and when the preferences aren't available yet.
        return preferences == null ? null : preferences.getString(KEY_REPORT_CATEGORIES, null);
    }

    public void setReportCategories(String categories) {
        SharedPreferences preferences = preferences();
        // Storing null removes the key, so the getter returns null again.
        if (preferences != null) preferences.edit().putString(KEY_REPORT_CATEGORIES, categories).apply();
    }

    public long getLastReportCategoriesFetchTime() {
        // Reads 0 until a fetch time has been stored.
        return getLong(KEY_REPORT_CATEGORIES_FETCH_TIME, 0L);
    }

    public void setLastReportCategoriesFetchTime(long time) {
        putLong(KEY_REPORT_CATEGORIES_FETCH_TIME, time);
    }

    /**
     * The locale the report categories were last fetched for.
     */
    public String getLastLocale() {
        SharedPreferences preferences = preferences();
        return preferences == null ? null : preferences.getString(KEY_LAST_LOCALE, null);
    }

    public void setLastLocale(String locale) {
        SharedPreferences preferences = preferences();
        if (preferences != null) preferences.edit().putString(KEY_LAST_LOCALE, locale).apply();
    }
}
