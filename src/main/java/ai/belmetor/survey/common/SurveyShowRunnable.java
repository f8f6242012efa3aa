package ai.belmetor.survey.common;

import ai.belmetor.survey.models.Survey;

/**
 * The queued display of one survey; it runs a SurveyShowTask when PresentationManager gets to it.
 */
class SurveyShowRunnable implements Runnable {
    final SurveyManager manager;
    final Survey survey;

    SurveyShowRunnable(SurveyManager manager, Survey survey) {
        this.manager = manager;
        this.survey = survey;
    }

    @Override
    public void run() {
        new SurveyShowTask(this).run();
    }
}
