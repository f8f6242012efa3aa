package app.location;

import com.google.android.gms.common.api.Status;

final class StatusCallback extends ed.g.a_2 {
        final Object result;
        final com.google.android.gms.tasks.TaskCompletionSource taskSource;

        StatusCallback(LocationClient client, Object result, com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource) {
            super();
            this.result = result;
            this.taskSource = taskCompletionSource;
        }

        @Override
        public final void o0(Status status) {
            ed.w.b(status, this.result, this.taskSource);
        }
    }
