package ai.belmetor.survey.utils;

import ai.belmetor.library.PresentationManager;
import ai.belmetor.library.core.InstabugCore;

/**
 * Checks shared by the survey flows.
 */
public final class SurveyUtils {

    private SurveyUtils() {
    }

    public static boolean isFeatureEnabled() {
        return InstabugCore.isFeatureEnabled("SURVEYS");
    }

    /**
     * From now until the survey screen closes, other SDK screens wait.
     */
    public static void onBeforeShow() {
        PresentationManager.getInstance().setInInstabugContext(true);
    }
}
