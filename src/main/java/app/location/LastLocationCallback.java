/*
 * Location callback that completes a task with the last location of the first result it receives,
 * then calls the client's requestSingleLocation with a listener key built from itself.
 */
package app.location;

import android.os.RemoteException;

import com.google.android.gms.location.LocationResult;

import com.google.android.gms.common.api.internal.ListenerHolders;

final class LastLocationCallback extends com.google.android.gms.location.LocationCallback {
        final LocationClient client;
        final com.google.android.gms.tasks.TaskCompletionSource taskSource;

        LastLocationCallback(LocationClient client, com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource) {
            super();
            this.client = client;
            this.taskSource = taskCompletionSource;
        }

        @Override
        public final void onLocationResult(LocationResult locationResult) {
           // trySetResult leaves an already completed task untouched, so later results do not
           // throw.
           taskSource.trySetResult(locationResult.getLastLocation());

            try {
                // The key pairs this callback with the tag GetCurrentLocation; the fresh task
                // passed here is never observed.
                this.client.requestSingleLocation(ListenerHolders.createListenerKey(this, "GetCurrentLocation"), false, new com.google.android.gms.tasks.TaskCompletionSource());
            } catch (RemoteException e) {
                // ignored: the location has already been delivered
            }

        }
}
