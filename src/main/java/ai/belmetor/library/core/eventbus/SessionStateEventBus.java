/*
 * Keeps one lazily created bus for session starts and finishes, shared by every caller of
 * getInstance.
 */
package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.model.session.SessionState;

/**
 * The starts and finishes of the SDK's sessions.
 */
public class SessionStateEventBus extends EventBus<SessionState> {

    private static SessionStateEventBus instance;

    /**
     * Synchronized, so the first creation yields a single instance even across threads.
     */
    public static synchronized SessionStateEventBus getInstance() {
        if (instance == null) {
            instance = new SessionStateEventBus();
        }
        return instance;
    }
}
