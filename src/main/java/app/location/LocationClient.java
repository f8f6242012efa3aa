package app.location;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

/** The location API's client; its calls go to the location manager service. */
final class LocationClient extends BaseGmsClient {
    LocationClient(Context context, Looper looper, ClientSettings settings, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        super(context, looper, settings, callbacks, listener);
    }

    /**
     * Asks the service for one location for the listener under this key; the task completes with
     * it, or fails with the call's status.
     */
    void requestSingleLocation(com.google.android.gms.common.api.internal.ListenerHolder.ListenerKey key, boolean force, com.google.android.gms.tasks.TaskCompletionSource taskSource) throws RemoteException {
        Preconditions.checkNotNull(key, "Listener key cannot be null.");
        ((GoogleLocationManager) getService()).requestSingleUpdate(
                new com.google.android.gms.location.j(), new LocationStatusTaskCallback(this, taskSource));
    }

    /** Stops the updates delivered to this PendingIntent; the service sends no answer. */
    void removePendingIntent(PendingIntent pendingIntent) {
        ((GoogleLocationManager) getService()).removeLocationUpdatesIntent(pendingIntent);
    }
}
