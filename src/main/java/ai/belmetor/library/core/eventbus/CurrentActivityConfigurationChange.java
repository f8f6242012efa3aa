package ai.belmetor.library.core.eventbus;

import android.content.res.Configuration;

import androidx.annotation.Nullable;

/**
 * Configuration changes of the current activity; the event is the bus itself.
 */
public class CurrentActivityConfigurationChange extends EventBus<CurrentActivityConfigurationChange> {

    private static CurrentActivityConfigurationChange instance;

    @Nullable
    private volatile Configuration newConfig;

    public static synchronized CurrentActivityConfigurationChange getInstance() {
        if (instance == null) {
            instance = new CurrentActivityConfigurationChange();
        }
        return instance;
    }

    /**
     * The current activity's configuration after its last change, null before any.
     */
    @Nullable
    public Configuration getNewConfig() {
        return newConfig;
    }
}
