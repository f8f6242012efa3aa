/*
 * Plugin for feature requests whose lifecycle hooks do nothing except init, which sets up its
 * preferences. It keeps the screen state in memory and records each state change as the feature's
 * last activity in the shared settings.
 */
package ai.belmetor.featuresrequest;

import ai.belmetor.featuresrequest.settings.FeaturesRequestPreferences;
import ai.belmetor.featuresrequest.settings.FeaturesRequestSettings;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.plugin.Plugin;

import android.content.Context;

/**
 * The feature requests feature: its screen reports 1 while it is shown and 0 once it is gone;
 * each change is the feature's latest activity.
 */
public class FeaturesRequestPlugin extends Plugin {

    /**
     * volatile makes a value written by setState on one thread visible to getState on another.
     */
    private volatile int state = 0;

    @Override
    public void init(Context context) {
        super.init(context);
        FeaturesRequestPreferences.init(context);
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void wake() {
    }

    @Override
    public void sleep() {
    }

    public int getState() {
        return state;
    }

    /**
     * Each call refreshes the last activity time, even when the state is unchanged.
     */
    public void setState(int state) {
        this.state = state;
        FeaturesRequestSettings.getInstance().setLastActivity(System.currentTimeMillis());
    }

    @Override
    public long getLastActivityTime() {
        // Reads the persisted time, so it reflects changes made before a restart.
        return FeaturesRequestSettings.getInstance().getLastActivity();
    }

    @Override
    public boolean isFeatureEnabled() {
        return InstabugCore.isFeatureEnabled("FEATURE_REQUESTS");
    }
}
