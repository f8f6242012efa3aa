// Stand-in for Google Play services base (the status callback that hands a status to its result holder, under its short name).
package ed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.IStatusCallback;

public final class s_2 extends IStatusCallback.Stub {
    private final BaseImplementation.ResultHolder holder;

    public s_2(BaseImplementation.ResultHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(Status status) {
        holder.setResult(status);
    }
}
