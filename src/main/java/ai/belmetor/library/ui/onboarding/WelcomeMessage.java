package ai.belmetor.library.ui.onboarding;

/**
 * The welcome message shown to users.
 */
public class WelcomeMessage {

    public enum State {
        LIVE,
        BETA,
        DISABLED
    }
}
