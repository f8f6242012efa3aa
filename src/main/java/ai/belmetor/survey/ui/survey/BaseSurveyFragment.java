/*
 * Shared base for survey question fragments hosted by a survey activity. onCreate takes the Survey
 * from the SurveyActivity, and initViews then finds the common views, adjusts them for TalkBack
 * and right-to-left locales and labels the question text. Subclasses supply the current question
 * and say whether they are partial. Gesture and click callbacks end in showNextQuestion, which
 * swaps in a StepSurveyFragment after resizing the dialog, or in close, which hands the survey
 * back to the host; the gesture helper is released when the fragment is destroyed.
 */
package ai.belmetor.survey.ui.survey;

import ai.belmetor.coreui.utils.AccessibilityUtils;
import ai.belmetor.library.core.ui.InstabugBaseFragment;
import ai.belmetor.library.util.LocaleUtils;
import ai.belmetor.library.util.OrientationUtils;
import ai.belmetor.survey.R;
import ai.belmetor.survey.models.Survey;
import ai.belmetor.survey.models.SurveyQuestion;
import ai.belmetor.survey.ui.DialogSize;
import ai.belmetor.survey.ui.SurveyActivity;
import ai.belmetor.survey.ui.SurveyHostActivity;
import ai.belmetor.survey.ui.gestures.SurveyGestureHelper;
import ai.belmetor.survey.ui.survey.rateus.RateUsBaseFragment;
import ai.belmetor.survey.ui.survey.rateus.RateUsSurveyFragment;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

@SuppressWarnings("ConstantConditions")
public abstract class BaseSurveyFragment extends InstabugBaseFragment implements View.OnClickListener, SurveyGestureHelper.Callback {

    protected QuestionView questionListener;
    protected TextView questionText;
    protected SurveyQuestion question;
    protected Survey survey;
    protected RelativeLayout container;
    protected View shadowView;

    public void setQuestionListener(QuestionView questionListener) {
        this.questionListener = questionListener;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return;
        }
        // Clears the host's loading state now that the question view exists.
        if (getActivity() instanceof SurveyActivity) {
            ((SurveyActivity) getActivity()).setLoading(false);
        }
        if (getContext() == null) {
            return;
        }

        shadowView = findViewById(R.id.survey_shadow);
        questionText = (TextView) rootView.findViewById(R.id.instabug_text_view_question);
        container = (RelativeLayout) findViewById(R.id.instabug_survey_dialog_container);

        // With TalkBack on, the container itself is not reported to accessibility services, though
        // its children still can be; setScreenReaderFocusable exists only from API 28.
        if (AccessibilityUtils.isTalkbackEnabled() && container != null) {
            container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                container.setScreenReaderFocusable(false);
            }
        }

        // Callers can set skip_rtl_rotation in the arguments to keep this fragment from being
        // rotated.
        boolean skipRotation = getArguments() != null && getArguments().getBoolean(
                "skip_rtl_rotation", false);

        // In right-to-left locales the root of a non-partial survey is rotated 180 degrees;
        // partial fragments and those with the skip flag keep their orientation.
        if (getContext() != null && !isPartialSurvey() && !skipRotation && LocaleUtils.isRTL(getContext())) {
            rootView.setRotation(180);
        }
        // Rate-us fragments stop here and get no question-order description.
        if (this instanceof RateUsBaseFragment) {
            return;
        }

        setQuestionContentDescription(questionText);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getActivity() == null) {
            return;
        }
        // The survey is taken only from a SurveyActivity host; otherwise it stays null, and
        // showNextQuestion and close then do nothing.
        if (getActivity() instanceof SurveyActivity) {
            survey = ((SurveyActivity) getActivity()).getSurvey();
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * With TalkBack on and more than one question, the description is a formatted string of
     * 1-based position, question count and title, e.g. the second of three questions gives 2 and
     * 3. indexOf matches by equals, so a question missing from the list gives position 0.
     */
    protected void setQuestionContentDescription(TextView textView) {
        if (AccessibilityUtils.isTalkbackEnabled()) {
            if (survey != null && survey.getQuestions().size() > 1) {
                if (question != null && textView != null) {
                    textView.setContentDescription(getString(R.string.ibg_surveys_question_order_content_description, survey.getQuestions().indexOf(question) + 1, survey.getQuestions().size(), question.getTitle()));
                }
            }
        }
    }

    public abstract boolean isPartialSurvey();

    public abstract String getSurveyTitle();

    /**
     * Moves accessibility focus to the view and announces it as selected; a null view is ignored.
     */
    public void announceAccessibility(View view) {
        if (view != null) {
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, new Bundle());
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
    }

    @Override
    public void onDestroy() {
        SurveyGestureHelper.release();
        super.onDestroy();
    }

    @Override
    public void showNextQuestion() {
        if (survey == null) {
            return;
        }
        showQuestionFragment(survey, false);
    }

    @Override
    public void close() {
        if (survey == null) {
            return;
        }
        // An NPS survey closed from its rate-us fragment is reported through onNpsRateUsClosed and
        // any other close through onSurveyClosed; both require a SurveyHostActivity.
        if (survey.isNPSSurvey() && this instanceof RateUsSurveyFragment) {
            if (getActivity() instanceof SurveyHostActivity) {
                ((SurveyHostActivity) getActivity()).onNpsRateUsClosed(survey);
            }
        } else {
            if (getActivity() instanceof SurveyHostActivity) {
                ((SurveyHostActivity) getActivity()).onSurveyClosed(survey);
            }
        }
    }

    /**
     * To show the next step's fragment which is identified by
     * the type of the survey and the questions inside it
     */
    protected void showQuestionFragment(Survey survey, boolean showLastQuestionThank) {
        if (getActivity() == null || !(getActivity() instanceof SurveyActivity)) {
            return;
        }

        if (survey != null && survey.getQuestions() != null && survey.getQuestions().size() > 0) {
            // Store-rating surveys (type 2) or a first question of type 3 get PRIMARY. A first
            // question of type 2 gets PRIMARY, switched to SECONDARY as soon as any question has
            // another type, e.g. types [2, 2] stay PRIMARY and [2, 1] end SECONDARY. Everything
            // else gets SECONDARY.
            if (survey.getType() == 2 || survey.getQuestions().get(0).getType() == 3) {
                ((SurveyActivity) getActivity()).resizeDialog(DialogSize.PRIMARY, true);
            } else if (survey.getQuestions().get(0).getType() == 2) {
                ((SurveyActivity) getActivity()).resizeDialog(DialogSize.PRIMARY, true);
                for (SurveyQuestion surveyQuestion : survey.getQuestions()) {
                    if (surveyQuestion.getType() != 2) {
                        ((SurveyActivity) getActivity()).resizeDialog(DialogSize.SECONDARY, true);
                        break;
                    }
                }
            } else {
                ((SurveyActivity) getActivity()).resizeDialog(DialogSize.SECONDARY, true);
            }

        }

        // The swap is committed only while the activity is resumed, since a commit after it has
        // saved its state throws; otherwise the dialog may already be resized while the current
        // fragment stays.
        if (getActivity() != null && getActivity().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(0, 0)
                    .replace(R.id.instabug_fragment_container, StepSurveyFragment.newInstance(survey, showLastQuestionThank))
                    .commit();
        }

    }

    /**
     * In landscape the question is capped at three lines; in portrait the existing limit is left
     * as it is.
     */
    protected void setQuestionTextLines() {
        if (getActivity() == null || questionText == null) {
            return;
        }
        if (OrientationUtils.isInLandscape(getActivity())) {
            questionText.setMaxLines(3);
        }
    }

}
