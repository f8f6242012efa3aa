/*
 * Contract for adding, listing and removing SessionObserver listeners.
 */
package ai.belmetor.apm.handler.session;

import java.util.Collection;

public interface SessionListenerRegistry {
    void addListener(SessionObserver listener);
    Collection getListeners();
    void removeListener(SessionObserver listener);
}
