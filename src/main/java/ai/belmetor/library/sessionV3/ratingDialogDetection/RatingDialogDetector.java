package ai.belmetor.library.sessionV3.ratingDialogDetection;

import android.app.Activity;

/**
 * Watches activities and reports a duration as a boxed Long, so an implementation may return null.
 */
public interface RatingDialogDetector {
    void reset();

    void watchActivity(Activity activity);

    Long getDuration();
}
