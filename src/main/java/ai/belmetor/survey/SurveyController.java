package ai.belmetor.survey;

import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.SystemServiceUtils;

import android.app.Activity;

/**
 * Gets the current screen ready for a survey or announcement to be shown over it.
 */
public class SurveyController {
    private static SurveyController instance;

    public static synchronized SurveyController getInstance() {
        if (instance == null) {
            instance = new SurveyController();
        }
        return instance;
    }

    private SurveyController() {
    }

    /**
     * Closes the keyboard of the screen the survey will cover.
     */
    public void prepareForShowing() {
        Activity activity = BelmetorInternalTrackingDelegate.getInstance().getTargetActivity();
        if (activity != null) {
            SystemServiceUtils.hideInputMethod(activity);
        }
    }
}
