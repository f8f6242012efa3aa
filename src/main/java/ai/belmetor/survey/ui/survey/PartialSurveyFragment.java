/*
 * Base for the compact partial survey card, adding a close button and touch handling to the shared
 * survey fragment. The close button dismisses through the SurveyActivity, while a click on the
 * card opens the full step survey. Touches on the container of a dismissible survey first hide the
 * keyboard, then go to the shared gesture helper and to a gesture detector built on first use,
 * where a downward swipe closes and a single tap moves to the next question.
 */
package ai.belmetor.survey.ui.survey;

import ai.belmetor.coreui.utils.AccessibilityUtils;
import ai.belmetor.library.util.SystemServiceUtils;
import ai.belmetor.survey.R;
import ai.belmetor.survey.models.Survey;
import ai.belmetor.survey.ui.DialogSize;
import ai.belmetor.survey.ui.SurveyActivity;
import ai.belmetor.survey.ui.gestures.GestureListener;
import ai.belmetor.survey.ui.gestures.SurveyGestureHelper;
import ai.belmetor.survey.ui.survey.mcq.partial.McqPartialSurveyFragment;
import ai.belmetor.survey.ui.survey.nps.partial.NpsPartialSurveyFragment;
import ai.belmetor.survey.ui.survey.rateus.RateUsSurveyFragment;
import ai.belmetor.survey.ui.survey.starrating.partial.StarRatingPartialSurveyFragment;
import ai.belmetor.survey.ui.survey.text.partial.TextPartialSurveyFragment;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public abstract class PartialSurveyFragment extends BaseSurveyFragment implements View.OnTouchListener {

    protected ImageView closeButton;
    private GestureDetector gestureDetector;

    /**
     * Puts the close button after the given view in TalkBack traversal order, so it is read after
     * the card.
     */
    protected void setCloseTraversalOrder(int rootViewId) {
        if (AccessibilityUtils.isTalkbackEnabled() && closeButton != null) {
            closeButton.setAccessibilityTraversalAfter(rootViewId);
        }
    }

    /**
     * True only for the four listed partial types; any other subclass, such as a rate-us fragment,
     * reports false and so can still be rotated for RTL in initViews.
     */
    @Override
    public boolean isPartialSurvey() {
        return this instanceof TextPartialSurveyFragment ||
                this instanceof McqPartialSurveyFragment ||
                this instanceof StarRatingPartialSurveyFragment ||
                this instanceof NpsPartialSurveyFragment;
    }

    protected void dismissSurvey(Survey survey) {
        if (getActivity() == null) {
            return;
        }
        // The activity is cast to SurveyActivity here, so this method expects that host.
        if (survey.isNPSSurvey() && this instanceof RateUsSurveyFragment) {
                ((SurveyActivity) getActivity()).onNpsRateUsClosed(survey);
        } else {
                ((SurveyActivity) getActivity()).dismissSurvey(survey);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);

        closeButton = (ImageView) findViewById(R.id.survey_partial_close_btn);

        // Non-dismissible surveys hide the close button and get no touch handling on the
        // container, but a click on the container still opens the step survey.
        if (closeButton != null && survey != null) {
            setCloseTraversalOrder(closeButton.getRootView().getId());
            if (survey.isDismissible()) {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(this);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }

        if (container != null) {
            if (survey != null && survey.isDismissible()) {
                container.setOnTouchListener(this);
            }
            container.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (survey == null) {
            return;
        }
        // A click on the question text opens the step survey only while the dialog is not at
        // SECONDARY size; a click on the container always does.
        int id = v.getId();
        if (id == R.id.survey_partial_close_btn) {
            dismissSurvey(survey);
        } else if ((id == R.id.instabug_survey_dialog_container) || (id == R.id.instabug_text_view_question && getActivity() != null && ((SurveyActivity) getActivity()).getDialogSize() != DialogSize.SECONDARY)) {
            showQuestionFragment(survey, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (survey == null || getActivity() == null || !(getActivity() instanceof SurveyActivity)) {
            return;
        }
        // Text partial fragments resize the dialog on every resume: PRIMARY with true for
        // store-rating surveys, PARTIAL with false for the rest.
        if (this instanceof TextPartialSurveyFragment) {
            if (survey.isStoreRatingSurvey()) {
                ((SurveyActivity) getActivity()).resizeDialog(DialogSize.PRIMARY, true);
            } else {
                ((SurveyActivity) getActivity()).resizeDialog(DialogSize.PARTIAL, false);
            }
        }

        // Resumes the shared gesture helper, which onDestroy in the base class releases.
        SurveyGestureHelper.resume();
    }

    /**
     * Returning true consumes the touch, so on a dismissible card the container's click handler is
     * not reached and taps act through onSingleTap instead.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (getActivity() == null) {
            return false;
        }
        SystemServiceUtils.hideInputMethod(getActivity());

        SurveyGestureHelper.handleTouch(view, motionEvent, isPartialSurvey(), false, this);

        // Built once on the first touch and reused; left, right and up swipes do nothing.
        if (gestureDetector == null && getContext() != null) {
            gestureDetector = new GestureDetector(getContext(), new GestureListener(new GestureListener.GestureCallbacks() {

                @Override
                public void onSwipeLeft() {

                }

                @Override
                public void onSwipeRight() {

                }

                @Override
                public void onSwipeDown() {
                    close();
                }

                @Override
                public void onSwipeUp() {

                }

                @Override
                public void onSingleTap() {
                    showNextQuestion();
                }


            }));
        }

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(motionEvent);
        }


        return true;
    }
}
