package ai.belmetor.library.instacapture;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Holds the activity of a capture weakly.
 */
public class ActivityReferenceManager {
    private final WeakReference<Activity> activityRef;

    public ActivityReferenceManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * The activity, or null once it is collected, finishing or destroyed.
     */
    @Nullable
    public Activity getValidatedActivity() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return null;
        return activity;
    }
}
