/*
 * Hands out the session controller, which is always ManualSessionControlSettings.INSTANCE. The
 * provider has one shared instance, and its private constructor stops any others from being made.
 */
package ai.belmetor.library.sessioncontroller;

public final class SessionControllerProvider {
    public static final SessionControllerProvider INSTANCE = new SessionControllerProvider();

    /**
     * Always returns ManualSessionControlSettings.INSTANCE, typed as SessionController.
     */
    public static final SessionController getController() {
        return ManualSessionControlSettings.INSTANCE;
    }

    private SessionControllerProvider() {
    }

}
