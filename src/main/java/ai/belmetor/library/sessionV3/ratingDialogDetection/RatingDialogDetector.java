package ai.belmetor.library.sessionV3.ratingDialogDetection;

import android.app.Activity;

/**
 * Watches activities and reports a duration as a boxed Long, so an implementation may return null.
 */
public interface RatingDialogDetector {
    void reset();

    void watchActivity(Activity activity);

    Long getDuration();

    void trackActivityCreated(Activity activity);

    void trackActivityResumed(String activityName);

    void removeActivity(String activityName);

    /**
     * The session's rating dialog detection at the given time: the current one, or a new one when a
     * rating dialog was seen since the last call.
     */
    String detect(long eventTimeMillis, String currentDetection);
}
