package ai.belmetor.survey.ui;

import ai.belmetor.coreui.base.BaseFragmentActivity;
import ai.belmetor.library.PresentationManager;
import ai.belmetor.survey.R;
import ai.belmetor.survey.cache.SurveyCache;
import ai.belmetor.survey.common.SurveyHeightCalculator;
import ai.belmetor.survey.common.SurveyManager;
import ai.belmetor.survey.models.Survey;
import ai.belmetor.survey.network.service.SurveySubmissionJob;
import ai.belmetor.survey.ui.survey.QuestionSurveyFragment;
import ai.belmetor.survey.ui.survey.StepSurveyFragment;
import ai.belmetor.survey.ui.survey.SurveyPresenter;
import ai.belmetor.survey.ui.survey.SurveyView;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Shows the survey passed in the "survey" extra as a card at the bottom of the screen, one
 * question at a time. Completing it stores a submit event, closing it early (back on its first
 * question) a dismiss event; either way the survey is queued for submission and the screen closes.
 */
public class SurveyActivity extends BaseFragmentActivity<SurveyPresenter> implements SurveyHostActivity, SurveyView {
    private Survey survey;
    private DialogSize dialogSize = DialogSize.PRIMARY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            survey = getIntent().getSerializableExtra("survey", Survey.class);
        } else {
            survey = (Survey) getIntent().getSerializableExtra("survey");
        }
        if (survey != null) {
            presenter = new SurveyPresenter(this, survey);
        }
        super.onCreate(savedInstanceState);
        if (survey == null) {
            finish();
            return;
        }
        SurveyCache.updateSurveyState(survey, false, true);
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_activity;
    }

    @Override
    protected void initViews() {
        if (presenter != null) {
            presenter.showSurvey();
        }
    }

    public Survey getSurvey() {
        return survey;
    }

    @Override
    public void showSurvey(Survey survey) {
        setLoading(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.instabug_fragment_container, StepSurveyFragment.newInstance(survey, false))
                .commit();
    }

    /**
     * Shows the survey again from its first question.
     */
    @Override
    public void refresh() {
        showSurvey(survey);
    }

    /**
     * The card stays hidden until its first screen is ready.
     */
    public void setLoading(boolean loading) {
        findViewById(R.id.instabug_fragment_container).setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    public DialogSize getDialogSize() {
        return dialogSize;
    }

    /**
     * Sets the card's height for the size, animating the change when asked to.
     */
    public void resizeDialog(DialogSize size, boolean animate) {
        dialogSize = size;
        View container = findViewById(R.id.instabug_fragment_container);
        int from = animate && container.getHeight() > 0 ? container.getHeight() : -1;
        int height = SurveyHeightCalculator.getDialogHeight(this, size);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                from > 0 ? from : height, Gravity.BOTTOM);
        container.setLayoutParams(params);
        if (params.height != height) {
            ValueAnimator animator = ValueAnimator.ofInt(from, height);
            animator.addUpdateListener(animation -> {
                params.height = (int) animation.getAnimatedValue();
                container.setLayoutParams(params);
            });
            animator.start();
        }
    }

    public void submitSurvey(Survey survey) {
        survey.addSubmitEvent();
        close(survey);
    }

    public void dismissSurvey(Survey survey) {
        survey.addDismissEvent();
        close(survey);
    }

    @Override
    public void onSurveyClosed(Survey survey) {
        dismissSurvey(survey);
    }

    /**
     * Leaving the rate-us step of an NPS survey adds no event of its own.
     */
    @Override
    public void onNpsRateUsClosed(Survey survey) {
        close(survey);
    }

    private void close(Survey survey) {
        SurveyCache.updateSurvey(survey);
        SurveySubmissionJob.getInstance().start();
        finish();
    }

    /**
     * Back goes to the question before; on the first question it closes a dismissible survey.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container);
        if (fragment instanceof QuestionSurveyFragment && ((QuestionSurveyFragment) fragment).navigateBack()) {
            return;
        }
        if (survey != null && survey.isDismissible()) {
            onSurveyClosed(survey);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            SurveyManager.getInstance().setSurveyShown(false);
            PresentationManager.getInstance().setInInstabugContext(false);
        }
    }
}
