/*
 * Runs a queued survey display. It rechecks the cached survey, prepares the controller, updates
 * the survey's answers and events, then launches SurveyActivity with no transition animation on
 * the tracked target activity. Both the survey and the SurveyManager come from the
 * SurveyShowRunnable passed in.
 */
package ai.belmetor.survey.common;

import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.survey.SurveyController;
import ai.belmetor.survey.ui.SurveyActivity;
import ai.belmetor.survey.utils.SurveyUtils;

import android.app.Activity;
import android.content.Intent;

class SurveyShowTask implements Runnable {
    final SurveyShowRunnable runnable;

    SurveyShowTask(SurveyShowRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {

        // The check reads the cached copy by id, which may differ from the in-memory survey in the
        // runnable; if the check fails, nothing is shown.
        if (!runnable.manager.shouldShowSurvey(runnable.survey.getId())) {
            BelmetorSDKLogger.w(SurveyManager.class.getSimpleName(), "this survey " + runnable.survey.getId() + " is answered" +
                    " and outdated");

            return;
        }
        final Activity targetActivity = BelmetorInternalTrackingDelegate.getInstance().getTargetActivity();
        if (targetActivity != null && SurveyController.getInstance() != null) {

            SurveyController.getInstance().prepareForShowing();
            SurveyUtils.onBeforeShow();

            // Clear the answers only for an opt-in survey that has events
            // and whose last event is not a dismiss one
            if (runnable.survey.isOptInSurvey() && runnable.survey.getSurveyEvents() != null &&
                    runnable.survey.getSurveyEvents().size() > 0 && !runnable.survey.isLastEventDismiss()) {
                // For example, an opt-in survey whose events end in a show event has its answers
                // cleared, while one whose last event is a dismiss keeps them.
                runnable.survey.clearAnswers();
            }

            runnable.manager.setSurveyShown(true); //set surveyIsShown
            // The show event is added to the same object that is put into the Intent, after any
            // clearing, so the activity receives both changes. Nothing here writes them to the
            // cache.
            runnable.survey.addShowEvent();

            final Intent intent = new Intent(targetActivity, SurveyActivity.class);
            intent.putExtra("survey", runnable.survey);

            targetActivity.startActivity(intent);
            // Passing zero for both resource ids turns off the enter and exit animations.
            targetActivity.overridePendingTransition(0, 0);
        }
    }
}
