package ai.belmetor.bug.onboardingbugreporting.utils

/**
 * Decides when the welcome message shows: on its own after the SDK starts, or when the host asks
 * for it with a welcome state (0 live, 1 beta, 2 disabled).
 */
internal interface OnboardingPresenter {
    fun showOnboardingIfNeeded()

    fun showWelcomeMessage(state: Int)
}
