/*
 * Status callback stub that completes its task with a fixed result object when the status is
 * successful, or with an API exception from the status otherwise. The client argument is not kept.
 */
package app.location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.api.internal.TaskUtil;

final class StatusCallback extends IStatusCallback.Stub {
        final Object result;
        final com.google.android.gms.tasks.TaskCompletionSource taskSource;

        StatusCallback(LocationClient client, Object result, com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource) {
            super();
            this.result = result;
            this.taskSource = taskCompletionSource;
        }

        @Override
        public final void onResult(Status status) {
            TaskUtil.setResultOrApiException(status, this.result, this.taskSource);
        }
    }
