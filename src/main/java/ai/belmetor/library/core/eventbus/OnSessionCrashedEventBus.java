package ai.belmetor.library.core.eventbus;

/**
 * Told when the running SDK session ends in a crash (the crash's session id).
 */
public class OnSessionCrashedEventBus extends EventBus<String> {

    private static OnSessionCrashedEventBus instance;

    public static synchronized OnSessionCrashedEventBus getInstance() {
        if (instance == null) {
            instance = new OnSessionCrashedEventBus();
        }
        return instance;
    }
}
