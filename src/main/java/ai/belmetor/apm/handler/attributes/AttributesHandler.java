package ai.belmetor.apm.handler.attributes;

import ai.belmetor.apm.attributes.listeners.OnNetworkTraceListener;

import java.util.List;

/**
 * The app's network-trace attribute listeners.
 */
public interface AttributesHandler {
    void addListener(OnNetworkTraceListener listener);

    void removeListener(OnNetworkTraceListener listener);

    /** Null while no listener was ever added. */
    List<OnNetworkTraceListener> getAll();
}
