/*
 * Abstract base for a survey screen that shows one question at a time; subclasses supply the close
 * button, progress display and primary colour. onViewCreated creates a single
 * SurveyBranchingNavigator that places question pages in the child container and calls back
 * createQuestionFragment, onQuestionChanged and onSurveyCompleted. Pages report answers through
 * the QuestionView methods, which relabel the Next button because an answer can change whether the
 * current question is the last. The navigator is null until onViewCreated, and the navigation
 * methods check for that before using it.
 */
package ai.belmetor.survey.ui.survey;

import ai.belmetor.survey.R;
import ai.belmetor.survey.models.Survey;
import ai.belmetor.survey.models.SurveyQuestion;
import ai.belmetor.survey.ui.SurveyActivity;
import ai.belmetor.survey.ui.navigation.SurveyBranchingNavigator;
import ai.belmetor.survey.ui.navigation.SurveyNavigationCallbacks;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A survey shown one question at a time: the branching navigator picks each next question from
 * the answer given, Next moves on (Submit on the last question), the back arrow returns to the
 * question before, and the end of the walk submits the answers on the path taken.
 */
public abstract class QuestionSurveyFragment extends BaseSurveyFragment implements SurveyNavigationCallbacks, QuestionView {

    private static final String KEY_SURVEY = "survey";
    private static final String KEY_SHOW_LAST_QUESTION_THANK = "show_last_question_thank";

    private SurveyBranchingNavigator navigator;
    private Button nextButton;

    /**
     * Subclasses use this to put the survey and the thank-you flag in a new fragment's arguments.
     */
    static Bundle createArguments(Survey survey, boolean showLastQuestionThank) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SURVEY, survey);
        bundle.putBoolean(KEY_SHOW_LAST_QUESTION_THANK, showLastQuestionThank);
        return bundle;
    }

    protected abstract void showCloseButton();

    protected abstract void hideCloseButton();

    protected abstract void setProgressVisibility(int visibility);

    protected abstract void toggleCloseButton(boolean fromKeyboard);

    protected abstract int getPrimaryColor();

    protected abstract boolean isStepSurvey();

    abstract void updateProgress(int position, int total);

    @Override
    protected int getLayout() {
        return R.layout.instabug_survey_fragment_step;
    }

    @Override
    public boolean isPartialSurvey() {
        return false;
    }

    @Override
    public String getSurveyTitle() {
        return survey == null ? null : survey.getTitle();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        nextButton = (Button) findViewById(R.id.instabug_survey_next_button);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
            nextButton.setBackgroundTintList(ColorStateList.valueOf(getPrimaryColor()));
        }
        if (survey != null) {
            // A survey with a single question hides the progress display.
            setProgressVisibility(survey.getQuestions().size() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creating the navigator only once means a later onViewCreated on the same fragment keeps
        // the current walk and its history instead of starting over.
        if (survey != null && navigator == null) {
            navigator = new SurveyBranchingNavigator(survey, this::getChildFragmentManager,
                    R.id.instabug_survey_question_container, this);
            navigator.start();
        }
    }

    /**
     * Selecting a page reports its position; the step survey shows its back arrow from it.
     */
    public void onPageSelected(int index, Survey model) {
        // The index is the position in the full question list, not along the path taken, so
        // progress can jump when branching skips questions; it is -1 for a question outside the
        // list.
        updateProgress(index, model.getQuestions().size());
    }

    protected boolean isFirstQuestion() {
        // Also true before the navigator exists.
        return navigator == null || !navigator.hasHistory();
    }

    /**
     * The question shown ends the survey with the answer it has now.
     */
    protected boolean isLastQuestion() {
        SurveyQuestion current = navigator == null ? null : navigator.getCurrentQuestion();
        // -1 means the current answer leads to no further question, so Next becomes Submit.
        return current != null && navigator.getNextQuestionId(current) == -1L;
    }

    /**
     * Back on the first question is not taken here.
     */
    public boolean navigateBack() {
        // Returning false lets SurveyActivity.onBackPressed close a dismissible survey instead.
        return navigator != null && navigator.navigateBack();
    }

    @Override
    public void onClick(View view) {
        if (navigator == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.instabug_survey_next_button) {
            navigator.navigateNext();
        } else if (id == R.id.instabug_ic_survey_close) {
            // The close icon acts as the back arrow here.
            navigator.navigateBack();
        }
    }

    @Override
    public Fragment createQuestionFragment(SurveyQuestion question) {
        QuestionFragment fragment = QuestionFragment.newInstance(question);
        // Without this listener, answers on the page would not reach onQuestionSelected and
        // onQuestionChanged below.
        fragment.setQuestionListener(this);
        return fragment;
    }

    @Override
    public void onQuestionChanged(SurveyQuestion question, boolean isNext, boolean isLast) {
        if (survey == null) {
            return;
        }
        onPageSelected(survey.getQuestions().indexOf(question), survey);
        updateNextButton(isLast);
    }

    @Override
    public void onSurveyCompleted() {
        if (survey == null) {
            return;
        }
        // Skipped answers are cleared before the activity stores the survey and queues it for
        // submission.
        navigator.clearSkippedAnswers();
        // In any other host, completion is not passed on.
        if (getActivity() instanceof SurveyActivity) {
            ((SurveyActivity) getActivity()).submitSurvey(survey);
        }
    }

    @Override
    public void onNextQuestion(SurveyQuestion response) {
        if (navigator != null) {
            navigator.navigateNext();
        }
    }

    @Override
    public void onPreviousQuestion(SurveyQuestion surveyQuestion) {
        navigateBack();
    }

    @Override
    public void onQuestionSelected(SurveyQuestion response) {
        // A new answer can change the branch taken, so whether this is the last question is worked
        // out again.
        updateNextButton(isLastQuestion());
    }

    @Override
    public void onQuestionChanged(SurveyQuestion response) {
        updateNextButton(isLastQuestion());
    }

    private void updateNextButton(boolean isLast) {
        if (nextButton != null) {
            nextButton.setText(isLast ? R.string.ibg_survey_submit : R.string.ibg_survey_next);
        }
    }
}
