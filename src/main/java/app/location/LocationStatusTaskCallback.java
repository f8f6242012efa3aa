/*
 * Bridges the location status callback to a task: on a successful status the location becomes the
 * task result, otherwise the task fails with an API exception built from the status. The client
 * argument is not kept.
 */
package app.location;

import android.location.Location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;

final class LocationStatusTaskCallback extends LocationStatusCallbackStub {

        final com.google.android.gms.tasks.TaskCompletionSource taskSource;

        LocationStatusTaskCallback( LocationClient client, com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource) {
            this.taskSource = taskCompletionSource;
        }

        @Override
        public final void onLocationStatus(Status status, Location location) {
            TaskUtil.setResultOrApiException(status, location, this.taskSource);
        }
    }
