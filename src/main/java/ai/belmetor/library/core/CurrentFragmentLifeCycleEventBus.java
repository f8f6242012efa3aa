package ai.belmetor.library.core;

import ai.belmetor.library.core.eventbus.EventBus;
import ai.belmetor.library.tracking.FragmentLifeCycleEvent;

/**
 * The lifecycle events of the app's fragments, as the tracking delegate sees them.
 */
public class CurrentFragmentLifeCycleEventBus extends EventBus<FragmentLifeCycleEvent> {

    private static CurrentFragmentLifeCycleEventBus instance;

    public static synchronized CurrentFragmentLifeCycleEventBus getInstance() {
        if (instance == null) {
            instance = new CurrentFragmentLifeCycleEventBus();
        }
        return instance;
    }
}
