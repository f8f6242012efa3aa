/*
 * Remote call that asks the location service to remove updates tied to a stored pending intent.
 * The outcome reaches the call's task through a TaskResultHolder, wrapped in an s_2 instance that
 * is sent as the status callback.
 */
package app.location;

import android.app.PendingIntent;

import ed.s_2;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;

public final class RemoveUpdatesExecutor implements RemoteCall {
    public final PendingIntent intent;

    public RemoveUpdatesExecutor(PendingIntent intent) {
        this.intent = intent;
    }

    @Override
    public final void accept(Object client, Object closeable) {
        PendingIntent pendingIntent=this.intent;
        // client must be a LocationClient or the cast throws ClassCastException.
        BaseGmsClient pendingIntentClient=(LocationClient)client;
        com.google.android.gms.tasks.TaskCompletionSource taskompletionSource=(com.google.android.gms.tasks.TaskCompletionSource)closeable;
        Api api = LocationServices.API;
        TaskResultHolder locationListener=new TaskResultHolder(taskompletionSource);
        Preconditions.checkNotNull(locationListener, "ResultHolder not provided.");
        // The wrapper is the binder the service later calls with its status; the task is completed
        // only through that path.
        s_2 locationCallback=new s_2(locationListener);
        ((GoogleLocationManager)pendingIntentClient.getService()).removeLocationUpdatesPendingIntent(pendingIntent, locationCallback);
    }
}
