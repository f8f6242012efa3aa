/*
 * Stores observers in a set backed by ConcurrentHashMap, so each listener is held once and adds,
 * removes and iteration can run from different threads.
 */
package ai.belmetor.apm.handler.session;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SessionListenerRegistryImpl implements SessionListenerRegistry {

    private final Set listeners;

    public SessionListenerRegistryImpl() {
        listeners = Collections.newSetFromMap(new ConcurrentHashMap());
    }

    @Override
    public void addListener(SessionObserver listener) {
        listeners.add(listener);
    }

    @Override
    public Collection getListeners() {
        // The read-only view is live: it reflects later adds and removes, and iterating it does
        // not throw when the set changes.
        return Collections.unmodifiableCollection(listeners);
    }

    @Override
    public void removeListener(SessionObserver listener) {
        listeners.remove(listener);
    }
}
