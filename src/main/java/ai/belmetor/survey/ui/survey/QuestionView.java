/*
 * Callback a question fragment uses to report moving between questions and changes to answers.
 */
package ai.belmetor.survey.ui.survey;

import ai.belmetor.survey.models.SurveyQuestion;

public interface QuestionView {
    void onNextQuestion(SurveyQuestion response);

    void onPreviousQuestion(SurveyQuestion surveyQuestion);

    void onQuestionSelected(SurveyQuestion response);

    void onQuestionChanged(SurveyQuestion response);
}
