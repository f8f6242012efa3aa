/*
 * Remote call that sends a stored settings request to the location service and routes the answer
 * to the call's task through a SettingsTaskCallback.
 */
package app.location;

import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.api.internal.RemoteCall;

public final class LocationSettingsRequestTask implements RemoteCall {
    public final com.google.android.gms.location.LocationSettingsRequest request;

    public LocationSettingsRequestTask(com.google.android.gms.location.LocationSettingsRequest request) {
        this.request = request;
    }

    @Override
    public final void accept(Object client, Object closeable) {
        com.google.android.gms.location.LocationSettingsRequest request=this.request;
        // client must be a LocationClient or the cast throws ClassCastException.
        BaseGmsClient locationClient=(LocationClient)client;
        com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource=(com.google.android.gms.tasks.TaskCompletionSource)closeable;
        // A null request fails here with IllegalArgumentException, before any binder call; the
        // third argument is null, and the proxy writes null in that slot anyway.
        Preconditions.checkArgument(request != null, "locationSettingsRequest can't be null");
        ((GoogleLocationManager)locationClient.getService()).checkLocationSettings(request, new SettingsTaskCallback(taskCompletionSource), null);
    }
}
