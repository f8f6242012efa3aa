/*
 * An event of type CONNECTIVITY whose addFields fills properties from the active network's
 * capabilities. The work runs synchronously and returns Unit.INSTANCE, so a Kotlin caller that
 * suspends on it resumes at once.
 */
package app.events2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The device came back online: which transports the active network uses.
 */
public final class ConnectivityEvents extends BaseEvent {
    private ConnectivityEvents() {
        super(EventType.CONNECTIVITY);
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static ConnectivityEvents create() {
        return new ConnectivityEvents();
    }

    @Override
    public Object addFields(Context context, Continuation continuation) throws org.json.JSONException {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // caps is null when the manager is missing or reports no capabilities for the active
        // network.
        NetworkCapabilities caps = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        // "connected" means only that capabilities exist. When it is false, for example with no
        // active network, the wifi, cellular and validated keys are left out.
        properties.put("connected", caps != null);
        if (caps != null) {
            properties.put("wifi", caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
            properties.put("cellular", caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
            // NET_CAPABILITY_VALIDATED means the system has confirmed that the network reaches the
            // internet.
            properties.put("validated", caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        }
        return Unit.INSTANCE;
    }
}
