/*
 * Holds the one process-wide bus for the SDK's state changes, created lazily on the first
 * getInstance call.
 */
package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.BelmetorState;

/**
 * The SDK's state changes.
 */
public class InstabugStateEventBus extends EventBus<BelmetorState> {

    private static InstabugStateEventBus instance;

    /**
     * Synchronized so that threads racing on the first call still share one instance.
     */
    public static synchronized InstabugStateEventBus getInstance() {
        if (instance == null) {
            instance = new InstabugStateEventBus();
        }
        return instance;
    }
}
