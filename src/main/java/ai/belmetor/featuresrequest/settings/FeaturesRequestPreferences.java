/*
 * Persists the last chosen sort option and the last activity time in shared preferences.
 * getInstance creates the instance from the application context on demand. One editor is made in
 * the constructor and reused by every setter, and each write is applied asynchronously. When no
 * preferences object could be obtained, setters do nothing and getters return 0.
 */
package ai.belmetor.featuresrequest.settings;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class FeaturesRequestPreferences {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static FeaturesRequestPreferences instance;

    /**
     * Replaces any existing instance, so calling it again rebinds to the given context.
     */
    public static void init(Context context) {
        instance = new FeaturesRequestPreferences(context);
    }

    /**
     * Created on first use from the application context. Stays null while Belmetor has no context, so
     * callers must check for null.
     */
    public static FeaturesRequestPreferences getInstance() {
        if (instance == null && Belmetor.getApplicationContext() != null)
            init(Belmetor.getApplicationContext());
        return instance;
    }

    /**
     * The lint warning is suppressed because the editor is kept open here and written out later by
     * apply in the setters.
     */
    @SuppressLint("CommitPrefEdits")
    private FeaturesRequestPreferences(Context context) {
        preferences = CoreServiceLocator.getInstabugSharedPreferences(context, "instabug_feature_requests");
        if (preferences != null) {
            editor = preferences.edit();
        }
    }

    private static final String LAST_SORT_BY_ACTION = "last_sort_by_action";
    private static final String LAST_ACTIVITY = "last_activity";

    public void setLastSortBy(int sortBy) {
        if (editor == null) return;

        editor.putInt(LAST_SORT_BY_ACTION, sortBy);
        editor.apply();
    }

    public int getLastSortBy() {
        // Returns 0 both when preferences are unavailable and when no sort value was ever stored.
        return preferences == null ? 0 : preferences.getInt(LAST_SORT_BY_ACTION, 0);
    }

    public void setLastActivity(long time) {
        if (editor == null) return;

        editor.putLong(LAST_ACTIVITY, time);
        editor.apply();
    }

    public long getLastActivity() {
        return preferences == null ? 0 : preferences.getLong(LAST_ACTIVITY, 0);
    }

}
