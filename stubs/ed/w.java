// Stand-in for Google Play services base (TaskUtil under its short name).
package ed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.a_2;

public final class w {
    private w() {}

    /** setResultOrApiException(status, result, source). */
    public static <T> void b(Status status, T result, a_2<T> source) {
        if (status.isSuccess()) {
            source.c(result);
        } else {
            source.d(new ApiException(status));
        }
    }
}
