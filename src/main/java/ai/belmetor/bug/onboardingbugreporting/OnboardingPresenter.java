/*
 * Builds the onboarding pages and drives OnboardingView through them. showWelcomeState, called
 * from the activity, first shows the footer. For state 1 it then sends three pages: welcome, how
 * to report and finish. For state 0 it sends one live page that closes itself after five seconds
 * or on tap. The how-to-report and live pages take their icon and instructions from one primary
 * event chosen among InvocationManager's current invocation events. Each text is localized through
 * the view and passed to PlaceHolderUtils with its own key, and without a view titles and content
 * stay null.
 */
package ai.belmetor.bug.onboardingbugreporting;

import ai.belmetor.bug.R;
import ai.belmetor.bug.invocation.InvocationManager;
import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.library.invocation.BelmetorInvocationEvent;
import ai.belmetor.library.util.PlaceHolderUtils;

import android.os.Handler;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnboardingPresenter extends BasePresenter {


    /**
     * Taken once in the constructor from the base presenter's Reference. It is null when that
     * reference is absent or already cleared, in which case every page has null texts and no view
     * calls are made.
     */
    private final OnboardingView view;

    public OnboardingPresenter(OnboardingView view) {
        super(view);
        Reference viewReference = super.view;
        if (viewReference != null) {
            this.view = (OnboardingView) viewReference.get();
        } else {
            this.view = null;
        }
    }

    /**
     * Builds the single live page: its icon and instruction text follow the primary event, under
     * the live welcome title and content keys. An event outside the four handled cases leaves
     * content null, while the icon falls back to the shake drawable.
     */
    private OnboardingPage createLiveWelcomePage() {
        int invocationIcon = getInvocationIcon(getPrimaryEvent(getInvocationEvents()));

        String title = null;
        String content = null;
        if (view != null) {
            title = PlaceHolderUtils.getPlaceHolder(
                    BelmetorCustomTextPlaceHolder.Key.LIVE_WELCOME_MESSAGE_TITLE,
                    view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_live_welcome_message_title)
            );

            switch (getPrimaryEvent(getInvocationEvents())) {
                case SHAKE:
                    content = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.LIVE_WELCOME_MESSAGE_CONTENT,
                            view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_how_to_report_step_content_shake)
                    );
                    break;

                case FLOATING_BUTTON:
                    content = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.LIVE_WELCOME_MESSAGE_CONTENT,
                            view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_how_to_report_step_content_floating)
                    );
                    break;

                case SCREENSHOT:
                    content = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.LIVE_WELCOME_MESSAGE_CONTENT,
                            view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_how_to_report_step_content_screenshot)
                    );
                    break;

                case TWO_FINGER_SWIPE_LEFT:
                    content = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.LIVE_WELCOME_MESSAGE_CONTENT,
                            view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_how_to_report_step_content_swipe)
                    );
                    break;
            }
        }
        return OnboardingPage.create(invocationIcon, title, content, true);
    }

    /**
     * Builds the first welcome step with fixed text. Its illustration depends only on the theme:
     * the light drawable for the light theme and the dark one for any other.
     */
    private OnboardingPage createWelcomePage() {
        String title = null;
        String content = null;
        if (view != null) {
            title = PlaceHolderUtils.getPlaceHolder(
                    BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_WELCOME_STEP_TITLE,
                    view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_step_title)
            );

            content = PlaceHolderUtils.getPlaceHolder(
                    BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_WELCOME_STEP_CONTENT,
                    view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_step_content)
            );
        }
        return OnboardingPage.create(
                InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight ? R.drawable.ibg_bg_ic_onboarding_welcome : R.drawable.ibg_bg_ic_onboarding_welcome_dark,
                title,
                content
        );
    }

    /**
     * Builds the second welcome step with the same event-driven icon and strings as the live page,
     * but under the beta how-to-report keys. For example, with shake and floating button both
     * enabled, the page shows the shake icon and shake text.
     */
    private OnboardingPage createHowToReportPage() {
        int invocationIcon = getInvocationIcon(getPrimaryEvent(getInvocationEvents()));

        String title = null;
        String content = null;
        if (view != null) {
            title = PlaceHolderUtils.getPlaceHolder(
                    BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_TITLE,
                    view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_how_to_report_step_title)
            );

            switch (getPrimaryEvent(getInvocationEvents())) {
                case SHAKE:
                    content = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_CONTENT,
                            view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_how_to_report_step_content_shake)
                    );
                    break;

                case FLOATING_BUTTON:
                    content = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_CONTENT,
                            view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_how_to_report_step_content_floating)
                    );
                    break;

                case SCREENSHOT:
                    content = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_CONTENT,
                            view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_how_to_report_step_content_screenshot)
                    );
                    break;

                case TWO_FINGER_SWIPE_LEFT:
                    content = PlaceHolderUtils.getPlaceHolder(
                            BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_CONTENT,
                            view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_how_to_report_step_content_swipe)
                    );
                    break;
            }
        }
        return OnboardingPage.create(
                invocationIcon,
                title,
                content
        );
    }

    /**
     * Builds the last welcome step, with a theme-dependent illustration like the first step.
     */
    private OnboardingPage createFinishPage() {
        String title = null;
        String content = null;

        if (view != null) {
            title = PlaceHolderUtils.getPlaceHolder(
                    BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_FINISH_STEP_TITLE,
                    view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_finishing_step_title)
            );


            content = PlaceHolderUtils.getPlaceHolder(
                    BelmetorCustomTextPlaceHolder.Key.BETA_WELCOME_MESSAGE_FINISH_STEP_CONTENT,
                    view.getLocalizedString(ai.belmetor.bug.R.string.ib_str_beta_welcome_finishing_step_content)
            );
        }
        return OnboardingPage.create(
                InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight ? R.drawable.ibg_bg_ic_onboarding_stay_updated : R.drawable.ibg_bg_ic_onboarding_stay_updated_dark,
                title,
                content
        );
    }

    /**
     * The list order is the swipe order, and the activity shows the done button only on the last
     * entry.
     */
    private List<OnboardingPage> createWelcomePages() {
        List<OnboardingPage> pages = new ArrayList<>();
        pages.add(createWelcomePage());
        pages.add(createHowToReportPage());
        pages.add(createFinishPage());

        return pages;
    }

    private List<OnboardingPage> createLiveWelcomePages() {
        List<OnboardingPage> pages = new ArrayList<>();
        pages.add(createLiveWelcomePage());
        return pages;
    }

    /**
     * Wraps the manager's current events array in a fixed-size list view. A null array gives an
     * empty list, which getPrimaryEvent maps to the floating button.
     */
    List<BelmetorInvocationEvent> getInvocationEvents() {
        if (InvocationManager.getInstance().getCurrentInvocationEvents() != null) {
            return Arrays.asList(InvocationManager.getInstance().getCurrentInvocationEvents());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Picks the one event to explain. A lone event is used as is, whatever it is; otherwise the
     * first present in the order shake, screenshot, two-finger swipe wins, else floating button.
     * For example, [FLOATING_BUTTON, SCREENSHOT] yields SCREENSHOT, and an empty list yields
     * FLOATING_BUTTON.
     */
    BelmetorInvocationEvent getPrimaryEvent(List<BelmetorInvocationEvent> invocationEvents) {
        BelmetorInvocationEvent primaryEvent;
        if (invocationEvents.size() == 1) {
            primaryEvent = invocationEvents.get(0);
        } else if (invocationEvents.contains(BelmetorInvocationEvent.SHAKE)) {
            primaryEvent = BelmetorInvocationEvent.SHAKE;
        } else if (invocationEvents.contains(BelmetorInvocationEvent.SCREENSHOT)) {
            primaryEvent = BelmetorInvocationEvent.SCREENSHOT;
        } else if (invocationEvents.contains(BelmetorInvocationEvent.TWO_FINGER_SWIPE_LEFT)) {
            primaryEvent = BelmetorInvocationEvent.TWO_FINGER_SWIPE_LEFT;
        } else {
            primaryEvent = BelmetorInvocationEvent.FLOATING_BUTTON;
        }
        return primaryEvent;
    }

    /**
     * Maps the event to its theme-matched illustration; shake and every event without its own case
     * share the shake drawable.
     */
    private int getInvocationIcon(BelmetorInvocationEvent type) {
        switch (type) {
            case FLOATING_BUTTON:
                return InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight ? R.drawable.ibg_bg_ic_onboarding_floating_btn : R.drawable.ibg_bg_ic_onboarding_floating_btn_dark;

            case SCREENSHOT:
                return InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight ? R.drawable.ibg_bg_ic_onboarding_screenshot : R.drawable.ibg_bg_ic_onboarding_screenshot_dark;

            case TWO_FINGER_SWIPE_LEFT:
                return InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight ? R.drawable.ibg_bg_ic_onboarding_swipe : R.drawable.ibg_bg_ic_onboarding_swipe_dark;
            default:
                return InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight ? R.drawable.ibg_bg_ic_onboarding_shake : R.drawable.ibg_bg_ic_onboarding_shake_dark;
        }
    }

    // 1 shows the welcome steps, 0 the live welcome message that dismisses itself
    public void showWelcomeState(int state) {
        // The footer is shown for every state, including values other than 0 and 1, which render
        // no pages at all.
        showFooter();
        switch (state) {
            case 1:
                showWelcomePages();
                break;
            case 0:
                showLiveWelcomeAndDismiss();
                // Tap-to-dismiss is wired only after the live page is shown, so a tap can close
                // the screen before the timer does.
                setupDismissOnTap();
                break;
        }
    }

    private void showFooter() {
        if (view != null) {
            view.showPbiFooter();
        }
    }

    /**
     * Unlike showWelcomeState, calling this directly adds no footer.
     */
    public void showWelcomePages() {
        List<OnboardingPage> items = createWelcomePages();
        if (view != null) {
            view.showPages(items);
        }
    }

    public void showLiveWelcomeAndDismiss() {
        List<OnboardingPage> items = createLiveWelcomePages();
        if (view != null) {
            view.showPages(items);
            // Handler() binds to the calling thread's Looper, so this needs a thread that has one;
            // dismiss then runs on that thread 5000 ms after the page is shown.
            new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.dismiss();
                            }
                        }
                    },
                    5000);
        }
    }

    private void setupDismissOnTap() {
        if (view != null) {
            view.setupContainerClick();
        }
    }
}
