package ai.belmetor.survey.ui;

import ai.belmetor.survey.models.Survey;

/**
 * The screen that hosts a survey's fragments and is told when the user closes it.
 */
public interface SurveyHostActivity {
    void onSurveyClosed(Survey survey);

    void onNpsRateUsClosed(Survey survey);
}
