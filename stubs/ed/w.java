// Stand-in for Google Play services base (TaskUtil under its short name).
package ed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class w {
    private w() {}

    /** setResultOrApiException(status, result, source). */
    public static <T> void b(Status status, T result, TaskCompletionSource<T> source) {
        if (status.isSuccess()) {
            source.setResult(result);
        } else {
            source.setException(new ApiException(status));
        }
    }
}
