package ai.belmetor.library.core.eventbus;

/**
 * Configuration changes of the current activity; the event is the bus itself.
 */
public class CurrentActivityConfigurationChange extends EventBus<CurrentActivityConfigurationChange> {

    private static CurrentActivityConfigurationChange instance;

    public static synchronized CurrentActivityConfigurationChange getInstance() {
        if (instance == null) {
            instance = new CurrentActivityConfigurationChange();
        }
        return instance;
    }
}
