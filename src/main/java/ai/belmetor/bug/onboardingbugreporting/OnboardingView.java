/*
 * Contract the onboarding presenter uses to render pages, fetch localized text, show the footer
 * and close the screen.
 */
package ai.belmetor.bug.onboardingbugreporting;

import ai.belmetor.library.core.ui.BaseContract;

import java.util.List;

public interface OnboardingView extends BaseContract.View {

    void showPages(List<OnboardingPage> items);

    void dismiss();

    String getLocalizedString(int stringId);

    void setupContainerClick();

    void showPbiFooter();
}
