package ai.belmetor.survey.ui.survey;

import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.survey.models.Survey;

/**
 * The screen a SurveyPresenter shows its survey on.
 */
public interface SurveyView extends BaseContract.View {
    void refresh();

    void showSurvey(Survey survey);
}
