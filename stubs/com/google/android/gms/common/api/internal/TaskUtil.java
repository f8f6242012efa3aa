// Stand-in for Google Play services base (TaskUtil).
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskUtil {
    private TaskUtil() {}

    public static <T> void setResultOrApiException(Status status, T result, TaskCompletionSource<T> source) {
        if (status.isSuccess()) {
            source.setResult(result);
        } else {
            // Always a plain ApiException, where the real one gives a ResolvableApiException for a
            // status with a resolution.
            source.setException(new ApiException(status));
        }
    }
}
