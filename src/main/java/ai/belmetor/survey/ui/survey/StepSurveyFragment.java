/*
 * Full-screen step version of the question survey, created by newInstance from the shared
 * arguments and opened by BaseSurveyFragment when a partial card is tapped. It adds a themed
 * progress bar that animates toward the current step and a back-arrow close icon whose visibility
 * follows the selected page. Both views are looked up in initViews after the superclass has run,
 * and every other method skips its work while they are still null.
 */
package ai.belmetor.survey.ui.survey;

import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.LocaleUtils;
import ai.belmetor.survey.R;
import ai.belmetor.survey.models.Survey;
import ai.belmetor.survey.ui.ViewVisibilityUtils;
import ai.belmetor.survey.ui.custom.CloseIconDrawable;

import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

public class StepSurveyFragment extends QuestionSurveyFragment {

    private ProgressBar progressBar;
    private ImageView closeView;

    @Override
    protected void showCloseButton() {
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void updateProgress(int position, int total) {
        if (progressBar == null) {
            return;
        }
        progressBar.setMax(total * 100);
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), (position + 1) * 100);
        animation.setDuration(200); // 0.2 second
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    @Override
    protected void hideCloseButton() {
        updateCloseVisibility(View.INVISIBLE);
    }

    private void updateCloseVisibility(int visibility) {
        if (closeView == null) {
            return;
        }
        // A VISIBLE request animates in only when the button is not already visible, and leaves a
        // visible button as it is. Every other request goes to hide.
        if (visibility == View.VISIBLE) {
            if (closeView.getVisibility() != View.VISIBLE) {
                ViewVisibilityUtils.show(closeView);
            }
            return;
        }
        ViewVisibilityUtils.hide(closeView);
    }

    @Override
    protected void setProgressVisibility(int visibility) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(visibility);
    }

    /**
     * Builds a thin white icon drawn as an arrow and mirrored in RTL locales; it starts INVISIBLE
     * until onPageSelected or toggleCloseButton reveals it.
     */
    private void setupCloseButton() {
        closeView = (ImageView) findViewById(R.id.instabug_ic_survey_close);
        if (closeView == null || getActivity() == null) {
            return;
        }

        CloseIconDrawable closeIconDrawable = new CloseIconDrawable(getActivity(), ContextCompat.getColor(getActivity(), android.R.color.white), CloseIconDrawable.Stroke.THIN);
        closeView.setImageDrawable(closeIconDrawable.getCurrent());
        closeView.setOnClickListener(this);
        closeView.setVisibility(View.INVISIBLE);
        closeView.setContentDescription(getString(R.string.feature_request_go_back));

        if (LocaleUtils.isRTL(getActivity())) {
            closeIconDrawable.setRtl(true);
        }
        closeIconDrawable.setIconShape(CloseIconDrawable.IconShape.ARROW);
    }

    private void setupProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.survey_step_progressbar);
        if (progressBar == null) {
            return;
        }

        // Expects a layer-list progress drawable: the background layer is replaced by the light or
        // dark asset for the theme, and layer 1 is tinted with the primary color.
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        if (InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight) {
            layerDrawable.setDrawableByLayerId(android.R.id.background, getResources().getDrawable(R.drawable.ibg_survey_progressbar_background_light));
        } else {
            layerDrawable.setDrawableByLayerId(android.R.id.background, getResources().getDrawable(R.drawable.ibg_survey_progressbar_background_dark));
        }
        layerDrawable.getDrawable(1).setColorFilter(InstabugCore.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

        progressBar.setProgressDrawable(layerDrawable);
    }

    @Override
    public void onPageSelected(int index, Survey model) {
        super.onPageSelected(index, model);

        ImageView closeBtn = closeView;
        if (closeBtn == null) {
            return;
        }
        // Non-NPS surveys hide the button with the animated path on the first question and show it
        // at once elsewhere. NPS surveys hide it animated on the last question, set it invisible
        // directly on the first and animate it in between. With a single question, NPS takes the
        // last-question branch and non-NPS the first-question branch.
        if (!model.isNPSSurvey()) {
            if (isFirstQuestion()) {
                updateCloseVisibility(View.INVISIBLE);
            } else if (isLastQuestion()) {
                closeBtn.setVisibility(View.VISIBLE);
            } else {
                closeBtn.setVisibility(View.VISIBLE);
            }
        } else if (model.isNPSSurvey()) {
            if (isLastQuestion()) {
                updateCloseVisibility(View.INVISIBLE);
            } else if (isFirstQuestion()) {
                closeBtn.setVisibility(View.INVISIBLE);
            } else {
                updateCloseVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected int getPrimaryColor() {
        return InstabugCore.getPrimaryColor();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        setupCloseButton();
        setupProgressBar();
    }

    @Override
    protected boolean isStepSurvey() {
        return true;
    }

    public static StepSurveyFragment newInstance(Survey survey, boolean showLastQuestionThank) {
        Bundle bundle = QuestionSurveyFragment.createArguments(survey, showLastQuestionThank);

        StepSurveyFragment stepSurveyFragment = new StepSurveyFragment();
        stepSurveyFragment.setArguments(bundle);
        return stepSurveyFragment;
    }

    @Override
    protected void toggleCloseButton(boolean fromKeyboard) {
        // True animates the button in unless it is already visible; false hides it.
        updateCloseVisibility(fromKeyboard ? View.VISIBLE : View.INVISIBLE);
    }

}
