/*
 * Gives callers one entry point for feature-request settings. The persisted sort and last-activity
 * values are forwarded to FeaturesRequestPreferences, and the three allow flags to
 * FeaturesRequestFlags. The sort accessors are static, while the rest need getInstance(). Each
 * preference accessor checks for a missing preferences instance: reads then fall back to 0 and
 * writes do nothing.
 */
package ai.belmetor.featuresrequest.settings;

/**
 * One needs to have only a single instance of FeatureRequestSettings,
 * Hence implementing this as a singleton
 */

public class FeaturesRequestSettings {
    private static FeaturesRequestSettings instance;

    private FeaturesRequestSettings() {

    }

    /**
     * To get the singleton instance of {@link FeaturesRequestSettings}
     *
     * @return a singleton instance of {@link FeaturesRequestSettings}
     */
    public static FeaturesRequestSettings getInstance() {
        if (instance == null) {
            instance = new FeaturesRequestSettings();
        }
        return instance;
    }

    /**
     * Each getInstance() call may create the preferences lazily if an application context has
     * become available.
     */
    public static int getLastSortBy() {
        return FeaturesRequestPreferences.getInstance() == null ? 0 : FeaturesRequestPreferences.getInstance().getLastSortBy();
    }

    public static void setLastSortBy(int sortBy) {
        if (FeaturesRequestPreferences.getInstance() == null) return;

        FeaturesRequestPreferences.getInstance().setLastSortBy(sortBy);
    }

    public long getLastActivity() {
        return FeaturesRequestPreferences.getInstance() == null ? 0 : FeaturesRequestPreferences.getInstance().getLastActivity();
    }

    public void setLastActivity(long time) {
        if (FeaturesRequestPreferences.getInstance() == null) return;

        FeaturesRequestPreferences.getInstance().setLastActivity(time);
    }

    /**
     * True when preferences are unavailable or the stored sort is 0. Those are the same two cases
     * in which getLastSortBy returns 0.
     */
    public static boolean isSortByDefault() {
        return FeaturesRequestPreferences.getInstance() == null || FeaturesRequestPreferences.getInstance().getLastSortBy() == 0;
    }


    /**
     * Flag changes live only in memory and are not written to preferences.
     */
    public void setAllowVoting(boolean allow) {
        FeaturesRequestFlags.getInstance().setAllowVoting(allow);
    }

    public boolean isAllowVoting() {
        return FeaturesRequestFlags.getInstance().isAllowVoting();
    }

    public void setAllowComments(boolean allow) {
        FeaturesRequestFlags.getInstance().setAllowComments(allow);
    }

    public boolean isAllowComments() {
        return FeaturesRequestFlags.getInstance().isAllowComments();
    }

    public boolean isAllowFeatureSubmission() {
        return FeaturesRequestFlags.getInstance().isAllowFeatureSubmission();
    }

    public void setAllowFeatureSubmission(boolean allow) {
        FeaturesRequestFlags.getInstance().setAllowFeatureSubmission(allow);
    }
}
