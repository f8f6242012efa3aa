/*
 * Static accessors for two survey preferences, which fetch the SharedPreferences from
 * SurveyPreferencesKt on each call. The last fetch time can be read and written here, while the
 * rating-flow flag is only read.
 */
package ai.belmetor.survey.settings;

import ai.belmetor.survey.preferences.SurveyPreferencesKt;

import android.content.SharedPreferences;

/**
 * The surveys' stored settings; while there are no preferences, reads give the defaults and
 * writes are dropped.
 */
public final class SurveySettings {

    private static final String LAST_FETCH_TIME = "last_surveys_fetch_time";
    private static final String RATING_FLOW_ENABLED = "rating_flow_enabled";

    private SurveySettings() {
    }

    public static long getLastFetchTime() {
        SharedPreferences preferences = SurveyPreferencesKt.getSharedPreferences();
        return preferences == null ? 0 : preferences.getLong(LAST_FETCH_TIME, 0);
    }

    public static void setLastFetchTime(long time) {
        SharedPreferences preferences = SurveyPreferencesKt.getSharedPreferences();
        // apply updates the in-memory preferences at once and writes to disk in the background.
        if (preferences != null) preferences.edit().putLong(LAST_FETCH_TIME, time).apply();
    }

    public static boolean isRatingFlowEnabled() {
        SharedPreferences preferences = SurveyPreferencesKt.getSharedPreferences();
        // False both when there are no preferences and when the key was never written.
        return preferences != null && preferences.getBoolean(RATING_FLOW_ENABLED, false);
    }
}
