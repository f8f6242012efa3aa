/*
 * Holds three in-memory switches for comments, voting and feature submission. Each stays true
 * until its setter turns it off, and the values are shared through one synchronized, lazily
 * created instance. Nothing here is persisted.
 */
package ai.belmetor.featuresrequest.settings;

public class FeaturesRequestFlags {

    private static FeaturesRequestFlags instance;

    public static synchronized FeaturesRequestFlags getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new FeaturesRequestFlags();
        return instance;
    }

    private boolean allowComments = true;

    public void setAllowComments(boolean allowComments) {
        this.allowComments = allowComments;
    }

    public boolean isAllowComments() {
        return allowComments;
    }

    private boolean allowVoting = true;

    public void setAllowVoting(boolean allowVoting) {
        this.allowVoting = allowVoting;
    }

    public boolean isAllowVoting() {
        return allowVoting;
    }

    private boolean allowFeatureSubmission = true;

    public void setAllowFeatureSubmission(boolean allowFeatureSubmission) {
        this.allowFeatureSubmission = allowFeatureSubmission;
    }

    public boolean isAllowFeatureSubmission() {
        return allowFeatureSubmission;
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private FeaturesRequestFlags() {
    }
}
