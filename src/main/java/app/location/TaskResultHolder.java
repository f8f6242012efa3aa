package app.location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.common.api.internal.BaseImplementation;

/** Completes the task with null on a successful status, or fails it with the status. */
final class TaskResultHolder implements BaseImplementation.ResultHolder {
    private final com.google.android.gms.tasks.TaskCompletionSource taskSource;

    TaskResultHolder(com.google.android.gms.tasks.TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public void setResult(Status status) {
        TaskUtil.setResultOrApiException(status, null, taskSource);
    }
}
