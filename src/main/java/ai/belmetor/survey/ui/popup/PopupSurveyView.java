package ai.belmetor.survey.ui.popup;

import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.survey.models.Survey;

import androidx.annotation.Nullable;

/**
 * The popup a SurveyPopupPresenter drives: its fragment (getViewContext), the survey and the
 * answers picked on it, the rating choices and the end of the rating.
 */
public interface PopupSurveyView extends BaseContract.View {
    Object getViewContext();

    void displaySurvey(Survey survey);

    void showFirstAnswerSelected(Survey survey);

    void showSecondAnswerSelected(Survey survey);

    void showSecondAnswerOfFirst(Survey survey);

    void onRateCompleted(Survey survey);

    void onRateSurvey(Survey survey);

    void showRatingOptions(@Nullable String header, String title, String firstOption, String secondOption);

    void showFirstQuestionTexts(@Nullable String header, String title, String firstOption, String secondOption);
}
