/*
 * Drives the two-question popup survey through a PopupSurveyView: each action writes an answer
 * into the first or second question of the held Survey, then asks the view to redraw or move on.
 * When the survey is a Google Play app rating, the constructor starts an in-app review request
 * whose result arrives later in reviewInfo, and showGooglePlayReview can launch the review only
 * after that callback has stored it. handleSurveyShown is the entry point after display and picks
 * one of three paths: the rating question, the store review, or preselecting the first answer.
 * Every method reads the view again from the inherited holder and skips the view call when none is
 * attached.
 */
package ai.belmetor.survey.ui.popup;

import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.survey.models.Survey;
import ai.belmetor.survey.models.SurveyQuestion;
import ai.belmetor.survey.settings.SurveySettings;
import ai.belmetor.survey.ReviewFlowListener;
import ai.belmetor.survey.ReviewTaskListener;
import ai.belmetor.survey.utils.ReviewUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import com.google.android.play.core.review.ReviewInfo;

public class SurveyPopupPresenter extends BasePresenter implements BaseContract.Presenter {

    /**
     * Set only by the review request's success callback; it stays null if the request failed, was
     * never made or has not finished yet, and showGooglePlayReview then does nothing.
     */
    @Nullable
    ReviewInfo reviewInfo = null;
    private Survey survey;

    SurveyPopupPresenter(PopupSurveyView view, Survey survey) {
        super(view);

        this.survey = survey;

        if (survey.isGooglePlayAppRating()) {
            // The view context is treated as a Fragment, and the request is made only while that
            // fragment has an activity; otherwise reviewInfo is never filled.
            if (view.getViewContext() != null && (((Fragment) view.getViewContext()).getActivity()) != null) {
                ReviewUtils.requestReviewInfo((((Fragment) view.getViewContext()).getActivity()), new ReviewTaskListener() {

                    @Override
                    public void onSuccess(@NonNull ReviewInfo reviewInfo) {
                        // Written from an asynchronous callback, so code that reads reviewInfo
                        // soon after construction may still see null.
                        SurveyPopupPresenter.this.reviewInfo = reviewInfo;
                        BelmetorSDKLogger.d("BELMETOR-Surveys", "Google Play In-app review task succeeded");
                    }

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        BelmetorSDKLogger.e("BELMETOR-Surveys", "Requesting Google Play In-app review failed", e);
                    }
                });
            }
        }
    }

    /**
     * Hands the whole survey to the view for display; with no view attached nothing happens.
     */
    public void showSurvey() {
        PopupSurveyView popupSurveyView = null;
        if (view != null) {
            popupSurveyView = (PopupSurveyView) view.get();
        }

        if (popupSurveyView != null) {
            popupSurveyView.displaySurvey(survey);
        }
    }

    /**
     * Sets the first question's answer to its first option, e.g. options ["Yes", "No"] give "Yes",
     * then tells the view. With no questions or no options it returns before changing any answer
     * or calling the view.
     */
    void selectFirstAnswer() {
        List<SurveyQuestion> surveyQuestions = survey.getQuestions();
        if (surveyQuestions == null || (surveyQuestions.isEmpty())) {
            return;
        }
        ArrayList<String> questionOptions = surveyQuestions.get(0).getOptions();
        if (questionOptions == null || (questionOptions.isEmpty())) {
            return;
        }
        surveyQuestions.get(0).setAnswer(questionOptions.get(0));
        PopupSurveyView popupSurveyView = null;
        if (view != null) {
            popupSurveyView = (PopupSurveyView) view.get();
        }
        if (popupSurveyView != null) {
            popupSurveyView.showFirstAnswerSelected(survey);
        }

    }

    /**
     * Answers the second question with its second option, then tells the view. It requires at
     * least two questions, at least two options on the first question and at least two on the
     * second; any shortfall returns before an answer changes.
     */
    void selectSecondAnswer() {
        List<SurveyQuestion> surveyQuestions = survey.getQuestions();
        if (surveyQuestions == null || (surveyQuestions.size() < 2)) {
            return;
        }


        ArrayList<String> firstQuestionOptions = survey.getQuestions().get(0).getOptions();
        if (firstQuestionOptions == null || (firstQuestionOptions.size() < 2)) {
            return;
        }
        if (survey.getQuestions().get(1).getOptions() == null || (survey.getQuestions().get(1).getOptions().size() < 2))
            return;

        survey.getQuestions().get(1).setAnswer((survey.getQuestions().get(1).getOptions().get(1)));

        PopupSurveyView popupSurveyView = null;
        if (view != null) {
            popupSurveyView = (PopupSurveyView) view.get();
        }
        if (popupSurveyView != null) {
            popupSurveyView.showSecondAnswerSelected(survey);
        }
    }

    /**
     * Preselects the first option of the first question, then branches. With the rating flow
     * enabled, a survey that is not a Play rating shows the rating question and stops, while a
     * Play rating notifies the view and then tries the in-app review. With the flow disabled,
     * selectFirstAnswer sets the same answer again and also tells the view.
     */
    void handleSurveyShown() {
        ArrayList<String> firstQuestionOptions = survey.getQuestions().get(0).getOptions();
        if (firstQuestionOptions != null) {
            survey.getQuestions().get(0).setAnswer(firstQuestionOptions.get(0));
        }

        if (SurveySettings.isRatingFlowEnabled()) {
            if (!survey.isGooglePlayAppRating()) {
                showRatingQuestion();
                return;
            }
            notifyRateSurvey();
            showGooglePlayReview();

        } else {
            selectFirstAnswer();
        }
    }

    /**
     * With two or more questions and a non-empty first option list, the second question is
     * answered with its first option; if the second question has no options the method returns
     * before the rate event is recorded. With one question, e.g., no answer is set but the rate
     * event is still added and the view is told the rating finished.
     */
    void handleRateAction() {
        List<SurveyQuestion> surveyQuestions = survey.getQuestions();
        if (surveyQuestions != null && surveyQuestions.size() >= 2) {
            ArrayList<String> firstQuestionOptions = survey.getQuestions().get(0).getOptions();
            if (firstQuestionOptions != null && !firstQuestionOptions.isEmpty()) {
                if (survey.getQuestions().get(1).getOptions() == null || (survey.getQuestions().get(1).getOptions().size() == 0))
                    return;

                survey.getQuestions().get(1).setAnswer(survey.getQuestions().get(1).getOptions().get(0));
            }
        }

        //report the rate event
        survey.addRateEvent();

        PopupSurveyView popupSurveyView = null;
        if (view != null) {
            popupSurveyView = (PopupSurveyView) view.get();
        }
        if (popupSurveyView != null) {
            popupSurveyView.onRateCompleted(survey);
        }
    }

    /**
     * Launches the in-app review only when the view, the cached reviewInfo and the fragment's
     * activity are all present; if any is missing it skips without notice. The listener only logs,
     * so callers get no signal of whether the review appeared.
     */
    public void showGooglePlayReview() {
        PopupSurveyView popupSurveyView = null;
        if (view != null) {
            popupSurveyView = (PopupSurveyView) view.get();
        }

        if (popupSurveyView != null && reviewInfo != null && popupSurveyView.getViewContext() != null && (((Fragment) popupSurveyView.getViewContext()).getActivity() != null)) {
            ReviewUtils.launchReviewFlow(((Fragment) popupSurveyView.getViewContext()).getActivity(), reviewInfo, new ReviewFlowListener() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    BelmetorSDKLogger.d("BELMETOR-Surveys", "Google Play In-app review ready to show");
                }

                @Override
                public void onFailure(@NonNull Exception e) {
                    BelmetorSDKLogger.e("BELMETOR-Surveys", "Showing Google Play In-app review failed", e);
                }
            });
        }
    }

    /**
     * Answers the first question with its second option, e.g. options [A, B] give B, then tells
     * the view; it needs a non-null first question with at least two options.
     */
    public void selectSecondAnswerOfFirst() {
        ArrayList<SurveyQuestion> questions = survey.getQuestions();
        if (questions == null || questions.isEmpty()) {
            return;
        }
        final SurveyQuestion firstQuestion = survey.getQuestions().get(0);
        if (firstQuestion == null || firstQuestion.getOptions() == null || firstQuestion.getOptions().size() < 2) {
            return;
        }
        firstQuestion.setAnswer(firstQuestion.getOptions().get(1));

        PopupSurveyView popupSurveyView = null;
        if (view != null) {
            popupSurveyView = (PopupSurveyView) view.get();
        }
        if (popupSurveyView != null) {
            popupSurveyView.showSecondAnswerOfFirst(survey);
        }
    }

    /**
     * Treats the second question as the rating question and passes its title and first two options
     * to the view, with null as the first argument. It needs two or more questions and two or more
     * options on that question; extra options are ignored.
     */
    public void showRatingQuestion() {
        ArrayList<SurveyQuestion> questions = survey.getQuestions();
        if (questions == null || questions.size() < 2) {
            return;
        }
        final SurveyQuestion ratingQuestion = questions.get(1);
        PopupSurveyView popupSurveyView = null;
        if (view != null) {
            popupSurveyView = (PopupSurveyView) view.get();
        }
        if (popupSurveyView != null && ratingQuestion != null && ratingQuestion.getOptions() != null && ratingQuestion.getOptions().size() >= 2) {
            popupSurveyView.showRatingOptions(null, ratingQuestion.getTitle(), ratingQuestion.getOptions().get(0), ratingQuestion.getOptions().get(1));
        }
    }

    /**
     * Same shape as showRatingQuestion but for the first question: its title and first two options
     * go to the view, and with fewer than two options nothing is shown.
     */
    public void showFirstQuestionTexts() {
        if (survey == null) {
            return;
        }
        List<SurveyQuestion> questions = survey.getQuestions();
        if (questions == null || questions.isEmpty()) {
            return;
        }
        final SurveyQuestion mainQuestion = survey.getQuestions().get(0);
        PopupSurveyView popupSurveyView = null;
        if (view != null) {
            popupSurveyView = (PopupSurveyView) view.get();
        }
        if (popupSurveyView == null || mainQuestion == null) {
            return;
        }
        ArrayList<String> options = mainQuestion.getOptions();
        if (options == null || options.size() < 2) {
            return;
        }
        popupSurveyView.showFirstQuestionTexts(null, mainQuestion.getTitle(), options.get(0), options.get(1));
    }

    /**
     * Tells the view the survey was rated; handleSurveyShown calls it just before trying the
     * in-app review.
     */
    public void notifyRateSurvey() {
        PopupSurveyView popupSurveyView = null;
        if (view != null) {
            popupSurveyView = (PopupSurveyView) view.get();
        }

        if (popupSurveyView != null) {
            popupSurveyView.onRateSurvey(survey);
        }
    }

}
