/*
 * Presenter for the survey screen: it forwards refresh and show requests to the SurveyView when
 * one is attached and reports whether a given question has an answer.
 */
package ai.belmetor.survey.ui.survey;

import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.survey.models.Survey;

import android.text.TextUtils;

public class SurveyPresenter extends BasePresenter implements BaseContract.Presenter {

    private Survey survey;

    public SurveyPresenter(SurveyView view, Survey survey) {
        super(view);
        this.survey = survey;
    }

    public void refreshView() {
        if (view != null) {
            SurveyView surveyView = (SurveyView) view.get();
            if (surveyView != null) {
                surveyView.refresh();
            }
        }
    }

    public void showSurvey() {

        if (view != null && view.get() != null) {
            SurveyView surveyView = (SurveyView) view.get();
            if (surveyView != null) {
                surveyView.showSurvey(survey);
            }
        }
    }

    public boolean isStoreRatingType(Survey model) {
        return model.getType() == 2;
    }

    /**
     * For store-rating surveys (type 2) the index argument is ignored: question 1 is checked for a
     * Play app rating and question 2 otherwise, e.g. such a survey with three questions and no
     * Play rating checks index 2. An index at or past the size gives false, and an exception
     * during the lookup, such as from a negative index, is reported as non-fatal and also gives
     * false.
     */
    public boolean isQuestionAnswered(Survey model, int index) {
        if (isStoreRatingType(model)) {
            index = model.isGooglePlayAppRating() ? 1 : 2;
        }
        // True only if the question at the index has a non-empty answer
        if (index < model.getQuestions().size()) {
            try {
                return !TextUtils.isEmpty(model.getQuestions().get(index).getAnswer());
            } catch (Exception e) {
                IBGDiagnostics.reportNonFatal(e, "Error while getting question from survey questions list");
            }
        }
        return false;
    }
}
