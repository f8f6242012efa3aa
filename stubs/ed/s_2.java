// Stand-in for Google Play services base (the status callback that hands a status to its result holder, under its short name).
package ed;

import com.google.android.gms.common.api.Status;

public final class s_2 extends g.a_2 {
    private final ResultHolder holder;

    public s_2(ResultHolder holder) {
        this.holder = holder;
    }

    @Override
    public void o0(Status status) {
        holder.setResult(status);
    }
}
