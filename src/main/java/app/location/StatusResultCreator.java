package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class StatusResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        Status status = null;
        int end = gd.b_2.z(in);
        while (in.dataPosition() < end) {
            int next = gd.b_2.s(in);
            // Only field 1 carries the status and other fields are skipped. If field 1 is absent,
            // status stays null.
            if (gd.b_2.l(next) != 1) {
                gd.b_2.y(in, next);
            } else {
                status = (Status) gd.b_2.e(in, next, Status.CREATOR);
            }
        }
        gd.b_2.k(in, end);
        return new StatusResult(status);
    }
    @Override
    public final Object[] newArray(int size) {
        return new StatusResult[size];

    }
}
