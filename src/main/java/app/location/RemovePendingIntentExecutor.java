/*
 * Remote call that removes a stored pending intent through the LocationClient and completes the
 * task with null right away, without any callback from the service.
 */
package app.location;

import android.app.PendingIntent;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;

public final class RemovePendingIntentExecutor implements RemoteCall {

        public final PendingIntent intent;

        public RemovePendingIntentExecutor(PendingIntent intent) {
            this.intent = intent;
        }

        @Override
        public final void accept(Object client, Object task) {
            PendingIntent pendingIntent=this.intent;
            LocationClient pendingIntentClient=(LocationClient)client;
            com.google.android.gms.tasks.TaskCompletionSource taskompletionSource= (com.google.android.gms.tasks.TaskCompletionSource)task;

            Api api = LocationServices.API;
            pendingIntentClient.removePendingIntent(pendingIntent);
            // Reached only if removePendingIntent returns without throwing; an exception skips
            // completing the task.
            taskompletionSource.setResult(null);
        }
    }
