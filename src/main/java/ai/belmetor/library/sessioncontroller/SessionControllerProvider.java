package ai.belmetor.library.sessioncontroller;

public final class SessionControllerProvider {
    public static final SessionControllerProvider INSTANCE = new SessionControllerProvider();

    /**
     * Always returns ManualSessionControlSettings.instance, typed as SessionController.
     */
    public static final SessionController getController() {
        return ManualSessionControlSettings.instance;
    }

    /**
     * Private so INSTANCE stays the only instance.
     */
    private SessionControllerProvider() {
    }

}
