/*
 * Keeps network trace listeners in a list that is created on the first addListener. getAll returns
 * null until then, and afterwards returns the live list itself. Adding the same listener twice
 * stores it twice, and each remove takes out one occurrence.
 */
package ai.belmetor.apm.handler.attributes;

import ai.belmetor.apm.attributes.listeners.OnNetworkTraceListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkTraceListenerRegistryImpl implements AttributesHandler {
    private List listeners;

    @Override
    public void addListener(OnNetworkTraceListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        listeners.add(listener);
    }

    @Override
    public void removeListener(OnNetworkTraceListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public List<OnNetworkTraceListener> getAll() {
        return listeners;
    }
}
