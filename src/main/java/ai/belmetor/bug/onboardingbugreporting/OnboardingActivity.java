/*
 * Shows the bug-reporting onboarding screen as a swipeable set of pages that OnboardingPresenter
 * builds. onCreate marks onboarding as showing, reads the welcome state from the launch intent and
 * creates the presenter. initViews styles the pager, done button and dot indicator, then hands the
 * state to the presenter, which calls back showPbiFooter, showPages and, for the live state,
 * setupContainerClick and a timed dismiss. Page changes move the selected dot and reveal the done
 * button on the last page. Done taps, container taps and dismiss all go through finish, which
 * clears the showing flag.
 */
package ai.belmetor.bug.onboardingbugreporting;

import ai.belmetor.bug.R;
import ai.belmetor.bug.view.pagerindicator.DotIndicator;
import ai.belmetor.coreui.base.BaseFragmentActivity;
import ai.belmetor.coreui.utils.PbiFooterUtils;
import ai.belmetor.coreui.utils.StatusBarUtils;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.ui.custom.InstabugViewPager;
import ai.belmetor.library.util.AttrResolver;
import ai.belmetor.library.util.DrawableUtils;
import ai.belmetor.library.util.LocaleUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.List;

public class OnboardingActivity extends BaseFragmentActivity
        <OnboardingPresenter> implements OnboardingView, ViewPager.OnPageChangeListener, View.OnClickListener {


    private InstabugViewPager viewPager;
    private OnboardingPagerAdapter pagerAdapter;
    private DotIndicator dotIndicator;
    private Button doneButton;
    /**
     * Stays 0 when the launch intent has no "welcome_state" extra, and the presenter treats 0 as
     * the self-dismissing live welcome.
     */
    int welcomeState;

    /**
     * The state goes in as an int extra, which onCreate reads back as a boxed Integer; 1 selects
     * the three-step welcome and 0 the live welcome.
     */
    public static Intent createIntent(Context context, int state) {
        Intent intent = new Intent(context, OnboardingActivity.class);
        intent.putExtra("welcome_state", state);
        return intent;
    }

    @Override
    protected int getLayout() {
        return R.layout.ib_bg_onboarding_container_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Marks onboarding as on screen and stops it from auto-showing again; finish clears only
        // the first flag.
        SettingsManager.getInstance().setOnboardingShowing(true);
        SettingsManager.getInstance().setShouldAutoShowOnboarding(false);
        // initViews reads both presenter and welcomeState, so both are set here ahead of
        // super.onCreate.
        presenter = new OnboardingPresenter(this);
        Serializable state;
        // API 33 added the typed getSerializableExtra; older releases use the untyped form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            state = getIntent().getSerializableExtra("welcome_state", Serializable.class);
        else
            state = getIntent().getSerializableExtra("welcome_state");
        if (state != null) {
            welcomeState = (Integer) state;
        }
        overridePendingTransition(R.anim.ib_core_anim_fade_in, R.anim.ib_core_anim_fade_out);
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColorForPrompt(this);
    }


    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.ib_bg_onboarding_viewpager);
        if (viewPager != null) {
            DrawableUtils.setColor(
                    viewPager,
                    AttrResolver.getColor(this, R.attr.instabug_background_color)
            );
            viewPager.addOnPageChangeListener(this);
            // A limit of 2 keeps two pages on each side of the current one, so all three welcome
            // pages stay built.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAutoHeight(true);
        }

        doneButton = findViewById(R.id.ib_bg_onboarding_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(this);
            doneButton.setTextColor(SettingsManager.getInstance().getPrimaryColor());
        }

        dotIndicator = findViewById(R.id.ib_bg_onboarding_viewpager_indicator);
        if (dotIndicator != null) {
            dotIndicator.setSelectedDotColor(SettingsManager.getInstance().getPrimaryColor());
            // Unselected dots use the primary color at alpha 80 of 255, about 31 percent opaque.
            dotIndicator.setUnselectedDotColor(
                    ColorUtils.setAlphaComponent(
                            SettingsManager.getInstance().getPrimaryColor(),
                            80
                    )
            );
        }
        // For right-to-left locales the pager is rotated 180 degrees to mirror it, and the done
        // button is pinned to the pager's left edge instead of its right.
        if (viewPager != null && doneButton != null) {
            if (LocaleUtils.isRTL(InstabugCore.getLocale(this))) {
                viewPager.setRotation(180);
                RelativeLayout.LayoutParams btnDoneParams = (RelativeLayout.LayoutParams) doneButton.getLayoutParams();
                btnDoneParams.addRule(RelativeLayout.ALIGN_LEFT, viewPager.getId());
                doneButton.setLayoutParams(btnDoneParams);
            } else {
                RelativeLayout.LayoutParams btnDoneParams = (RelativeLayout.LayoutParams) doneButton.getLayoutParams();
                btnDoneParams.addRule(RelativeLayout.ALIGN_RIGHT, viewPager.getId());
                doneButton.setLayoutParams(btnDoneParams);
            }
        }

        // This is the last setup step because the presenter renders through the views found above.
        if (presenter != null) {
            presenter.showWelcomeState(welcomeState);
        }
    }

    @Override
    public String getLocalizedString(int stringId) {
        return LocaleUtils.getLocaleStringResource(
                InstabugCore.getLocale(this),
                stringId,
                this
        );
    }

    @Override
    public void showPbiFooter() {
        PbiFooterUtils.handlePbiFooter(findViewById(android.R.id.content).getRootView());
    }


    @Override
    public void showPages(List<OnboardingPage> items) {
        // A new adapter replaces any earlier one, the indicator gets one dot per page, and
        // visibility is reset for the new count.
        pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager(), items);
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }
        if (dotIndicator != null) {
            dotIndicator.setNumberOfItems(pagerAdapter.getCount());
        }
        updateIndicatorVisibility();
    }

    @Override
    public void dismiss() {
        finish();
    }

    @Override
    public void finish() {
        // All the closing paths end here, so the exit fade and the cleared showing flag apply to
        // each of them.
        super.finish();
        overridePendingTransition(R.anim.ib_core_anim_fade_in, R.anim.ib_core_anim_fade_out);
        SettingsManager.getInstance().setOnboardingShowing(false);
    }

    /**
     * Hides the done button until onPageSelected reveals it, and shows dots only when there is
     * more than one page, so the single live page gets none.
     */
    private void updateIndicatorVisibility() {
        if (doneButton != null) {
            doneButton.setVisibility(View.GONE);
        }
        if (dotIndicator != null) {
            if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
                dotIndicator.setVisibility(View.VISIBLE);
            } else {
                dotIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        if (dotIndicator != null) {
            dotIndicator.setSelectedItem(position, true);
        }
        if (doneButton != null) {
            // The done button shows only on the last page of a multi-page set: with three welcome
            // pages that is position 2, and a single page never shows it.
            if (pagerAdapter != null && ((position == pagerAdapter.getCount() - 1) && pagerAdapter.getCount() > 1)) {
                doneButton.setVisibility(View.VISIBLE);
                doneButton.requestFocus();
            } else {
                doneButton.setVisibility(View.INVISIBLE);
                doneButton.requestFocus(0);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void setupContainerClick() {
        // Registered only for the live welcome state, so that a tap anywhere on the container
        // closes the screen through onClick.
        findViewById(R.id.ib_bg_onboarding_container).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.ib_core_anim_fade_in, R.anim.ib_core_anim_fade_out);
    }

    @Override
    public void onClick(View v) {
        // The done button and the container both end onboarding; other clicks are ignored.
        if (v.getId() == R.id.ib_bg_onboarding_done || v.getId() == R.id.ib_bg_onboarding_container) {
            finish();
        }
    }
}
